#!/bin/sh
# Builds keel, compiles example/src against it and Jetty (the test classpath without servlet-api 2.5,
# which Jetty's servlet 3.1 API replaces) and serves example/keel-webapp on 127.0.0.1 (port: $1, default 8080).
set -e
cd "$(dirname "$0")/.."
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/example.cp -DexcludeArtifactIds=servlet-api
CP="target/classes:$(cat target/example.cp)"
mkdir -p target/example
javac -nowarn -d target/example -cp "$CP" $(find example/src -name '*.java')
exec java -Dlog4j.configuration=file:example/log4j.properties -cp "target/example:$CP" example.keel.ExampleServer "$@"
