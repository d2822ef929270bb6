#!/usr/bin/env bash
# Runs a command (the tests, or the app's start) with the stand-in server up: builds the server,
# starts it in the background, waits until it listens, runs the command, then stops the server.
set -euo pipefail
cd "$(dirname "$0")/../.."
server=stubs/server
mvn -q -B -f "$server/pom.xml" compile
rm -f "$server/target/server.ready"
java -cp "$server/target/classes:$(cat "$server/target/classes/../classpath.txt")" stubserver.StubServer "$server" \
  > "$server/target/server.log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null || true' EXIT
for _ in $(seq 1 120); do
  [ -f "$server/target/server.ready" ] && break
  kill -0 $pid 2>/dev/null || { cat "$server/target/server.log"; exit 1; }
  sleep 0.5
done
[ -f "$server/target/server.ready" ] || { echo "stub server did not start"; cat "$server/target/server.log"; exit 1; }
"$@"
