#!/usr/bin/env bash
# Starts Yip the way its host does: builds it (build.sh fetches what it needs and starts the XMPP
# server and the back-end stand-in, servers/start.sh), then runs the app under Robolectric
# (src/test/java/com/galnetra/yip/AppHost.java): YipApp, MainActivity and its service, connected.
# Writes the main screen to target/main-screen.png and its visible texts to target/main-screen.txt.
# Extra args go to mvn, e.g. -Dyip.number=+15550001234 (the device's phone number).
set -euo pipefail
cd "$(dirname "$0")"
./build.sh -q test -Dtest=AppHost "$@"
