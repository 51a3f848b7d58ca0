-- XMPP server for Yip on this machine (loopback): in-band registration, a MUC component, TLS required.
-- servers/start.sh fills in @DIR@ (its working folder under target/) and makes the certificate.
run_as_root = true
daemonize = false
pidfile = "@DIR@/prosody.pid"
data_path = "@DIR@/data"
log = { info = "@DIR@/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "private"; "vcard_legacy"; "register"; "ping"; "pep"; "smacks"; "blocklist"; "offline"; "posix" }
modules_disabled = { "s2s" }
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = true
authentication = "internal_plain"
storage = "internal"
limits = { }

VirtualHost "localhost"
	ssl = { key = "@DIR@/localhost.key"; certificate = "@DIR@/localhost.crt" }

Component "conference.localhost" "muc"
	modules_enabled = { "muc_mam" }
	restrict_room_creation = false
