#!/usr/bin/env bash
# Starts the servers the app talks to on loopback: prosody (XMPP) and stubs/server.py (back end and resource
# server on 8380, CLP server over HTTPS on 8443).
# Makes a certificate for "localhost" and a Java trust store holding it (target/servers/truststore.jks).
# A server already listening is left as it is; the ones started here are listed in target/servers/started.pids
# (build.sh stops them when Maven ends).
set -euo pipefail
cd "$(dirname "$0")/.."
dir="$PWD/target/servers"
mkdir -p "$dir/data"
: > "$dir/started.pids"
if [ ! -f "$dir/truststore.jks" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
    -addext "subjectAltName=DNS:localhost,DNS:conference.localhost" \
    -keyout "$dir/localhost.key" -out "$dir/localhost.crt" 2>/dev/null
  keytool -importcert -noprompt -alias localhost -file "$dir/localhost.crt" \
    -keystore "$dir/truststore.jks" -storepass changeit >/dev/null 2>&1
fi
sed "s#@DIR@#$dir#g" servers/prosody.cfg.lua > "$dir/prosody.cfg.lua"
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  prosody --config "$dir/prosody.cfg.lua" > "$dir/prosody.out" 2>&1 &
  echo $! >> "$dir/started.pids"
fi
for i in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break; sleep 0.2; done
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null || { cat "$dir/prosody.out" "$dir/prosody.log" 2>/dev/null; echo "prosody did not start"; exit 1; }
if ! (exec 3<>/dev/tcp/127.0.0.1/8380) 2>/dev/null; then
  python3 stubs/server.py --port 8380 --clp-port 8443 --cert "$dir/localhost.crt" --key "$dir/localhost.key" > "$dir/stub.out" 2>&1 &
  echo $! >> "$dir/started.pids"
fi
for i in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/8380) 2>/dev/null && break; sleep 0.2; done
(exec 3<>/dev/tcp/127.0.0.1/8380) 2>/dev/null || { cat "$dir/stub.out"; echo "stub did not start"; exit 1; }
