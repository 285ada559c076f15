#!/usr/bin/env bash
# Stand-in for the backend REST server: starts a local MQTT broker (mosquitto, 127.0.0.1:1883) in the
# background and the backend stand-in (stubs.backend.BackendServer, http://127.0.0.1:8089/api/) in the
# foreground. Run from the repository root: bash stubs/start.sh. Ctrl+C stops both.
set -euo pipefail
cd "$(dirname "$0")/.."

tmp="$(mktemp -d)"
cat > "$tmp/mosquitto.conf" <<CONF
listener 1883 127.0.0.1
allow_anonymous true
CONF

mosquitto -c "$tmp/mosquitto.conf" -p 1883 -v &
mosquitto_pid=$!
cleanup() {
    kill "$mosquitto_pid" 2>/dev/null || true
    wait "$mosquitto_pid" 2>/dev/null || true
    rm -rf "$tmp"
}
trap cleanup EXIT
trap 'exit 130' INT TERM

mvn -q compile exec:java -Dexec.mainClass=stubs.backend.BackendServer -Dexec.args="8089 stubs/server-data/seed.json"
