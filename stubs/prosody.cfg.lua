-- Stand-in for the product's own XMPP server at im.example: a Prosody configuration.
-- Every path comes from $QB_RUN (stubs/services.sh sets it, default <repo>/target/run), so this
-- file works from any clone. Everything listens on loopback only (see stubs/hosts):
--   c2s 127.0.0.1:5222, BOSH http://bosh.im.example:80/http-bind/ (127.0.0.3:80),
--   external components (XEP-0114) 127.0.0.1:5347 for the stand-in in stubs/standin.
local run = os.getenv("QB_RUN")
if not run or run == "" then error("QB_RUN is not set (start Prosody through stubs/services.sh)") end
local secret = os.getenv("QB_COMPONENT_SECRET") or "quabedor-test-secret"

run_as_root = true
data_path = run .. "/prosody/data"
pidfile = run .. "/prosody/data/prosody.pid"
certificates = run .. "/prosody/certs"
log = { { levels = { min = "info" }, to = "file", filename = run .. "/prosody.log" } }

interfaces = { "127.0.0.1" }; local_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }; c2s_direct_tls_ports = { }; s2s_ports = { }
http_interfaces = { "127.0.0.3" }; http_ports = { 80 }; https_ports = { }; https_interfaces = { }
component_interfaces = { "127.0.0.1" }; component_ports = { 5347 }

modules_enabled = { "posix" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false; s2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true; min_seconds_between_registrations = 0
authentication = "internal_plain"; storage = "internal"
http_default_host = "im.example"
consider_bosh_secure = true

VirtualHost "im.example"
    modules_enabled = { "register"; "vcard_legacy"; "privacy_lists"; "offline"; "ping"; "version";
        "legacyauth"; "roster"; "saslauth"; "disco"; "private"; "blocklist"; "bosh"; "time"; "uptime" }

Component "conference.im.example" "muc"
    restrict_room_creation = false

-- The product's own services (stubs/standin connects here as an XEP-0114 component).
Component "services.im.example"
    component_secret = secret

-- Gateways to other IM networks, also played by stubs/standin.
for _, net in ipairs({ "aim", "icq", "live", "yahoo", "gtalk", "skype", "facebook", "twitter", "myspace" }) do
    Component (net .. ".im.example")
        component_secret = secret
end
