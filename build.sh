#!/usr/bin/env bash
# Builds and tests Yip: fetches and unpacks the AAR libraries, starts the servers the tests use
# (servers/start.sh), then runs Maven (args go to mvn; default: verify) and stops the servers it started.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B dependency:copy@aars
for aar in target/aars/*.aar; do
  dir="${aar%.aar}"
  [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "../$(basename "$aar")")
done
# Stops the servers that servers/start.sh started in this run, not the ones it found running.
stop_servers() {
  for pid in $(cat target/servers/started.pids 2>/dev/null); do
    kill "$pid" 2>/dev/null || continue
    # waits until it has ended (or is a zombie that nothing reaps)
    for i in $(seq 1 50); do grep -qs '^State:\s*[^Z]' "/proc/$pid/status" || break; sleep 0.2; done
  done
  rm -f target/servers/started.pids
}
trap stop_servers EXIT
servers/start.sh
mvn -B "${@:-verify}"
