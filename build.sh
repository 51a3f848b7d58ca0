#!/usr/bin/env bash
# Builds and tests Yip: fetches and unpacks the AAR libraries, starts the servers the tests use
# (servers/start.sh), then runs Maven (args go to mvn; default: verify).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B dependency:copy@aars
for aar in target/aars/*.aar; do
  dir="${aar%.aar}"
  [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "../$(basename "$aar")")
done
servers/start.sh
mvn -B "${@:-verify}"
