#!/bin/sh
# Builds the game and opens it in MicroEmulator's phone window, with the stand-ins of stubs/ on
# the class path: the ad server on 127.0.0.1 (serving stubs/banner.gif, reached as the HTTP
# proxy) and the audio device (a Java Sound mixer).
set -e
cd "$(dirname "$0")"
port=${AD_PORT:-8089}
mvn -q -B -DskipTests package org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.outputFile=target/classpath.txt
cp="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$cp" AdServer "$port" stubs/banner.gif &
server=$!
trap 'kill $server' EXIT
java -cp "$cp" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    org.microemu.app.Main --appclassloader system GoingDown
