#!/usr/bin/env bash
# Starts/stops the stand-ins for the product's servers, on loopback only:
#   Prosody (stubs/prosody.cfg.lua) = the product's XMPP server im.example (127.0.0.1:5222, BOSH on 127.0.0.3:80)
#   stubs/standin                   = the product's own services (HTTP on 127.0.0.2:80)
# Usage: stubs/services.sh start|stop|restart|restart-standin|status
#        stubs/services.sh register <user> <password>   (an account on im.example, ahead of time)
# State, logs and pid files go to $QB_RUN (default <repo>/target/run). Ports 80 need root.
set -euo pipefail
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
export QB_RUN=${QB_RUN:-$ROOT/target/run}
CFG=$ROOT/stubs/prosody.cfg.lua
CLASSES=$ROOT/target/standin

port_open() { (exec 3<>"/dev/tcp/$1/$2") 2>/dev/null; }
alive() { [ -f "$QB_RUN/$1.pid" ] && kill -0 "$(cat "$QB_RUN/$1.pid")" 2>/dev/null; }

wait_port() { # name host port
    for _ in $(seq 1 150); do
        port_open "$2" "$3" && return 0
        alive "$1" || break
        sleep 0.2
    done
    echo "services.sh: $1 did not open $2:$3; end of $QB_RUN/$1.log:" >&2
    tail -n 30 "$QB_RUN/$1.log" >&2 || true
    return 1
}

start_prosody() {
    if alive prosody; then echo "prosody already running (pid $(cat "$QB_RUN/prosody.pid"))"; return; fi
    if port_open 127.0.0.1 5222; then echo "services.sh: 127.0.0.1:5222 is taken by another process" >&2; return 1; fi
    mkdir -p "$QB_RUN/prosody/data" "$QB_RUN/prosody/certs"
    setsid prosody -F --config "$CFG" >>"$QB_RUN/prosody.out" 2>&1 </dev/null &
    echo $! >"$QB_RUN/prosody.pid"
    wait_port prosody 127.0.0.1 5222
    wait_port prosody 127.0.0.3 80
    echo "prosody started (pid $(cat "$QB_RUN/prosody.pid"), log $QB_RUN/prosody.log)"
}

start_standin() {
    if alive standin; then echo "stand-in already running (pid $(cat "$QB_RUN/standin.pid"))"; return; fi
    if port_open 127.0.0.2 80; then echo "services.sh: 127.0.0.2:80 is taken by another process" >&2; return 1; fi
    local srcs
    srcs=$(find "$ROOT/stubs/standin/src" -name '*.java')
    if [ ! -f "$CLASSES/.stamp" ] || [ -n "$(find "$ROOT/stubs/standin/src" -name '*.java' -newer "$CLASSES/.stamp")" ]; then
        rm -rf "$CLASSES"; mkdir -p "$CLASSES"
        # shellcheck disable=SC2086
        javac -encoding UTF-8 -d "$CLASSES" $srcs
        touch "$CLASSES/.stamp"
    fi
    mkdir -p "$QB_RUN/standin"
    setsid java -cp "$CLASSES" standin.Main --http-addr 127.0.0.2 --http-port 80 \
        --base-url http://services.im.example --lang-dir "$ROOT/stubs/standin/lang" \
        >>"$QB_RUN/standin.log" 2>&1 </dev/null &
    echo $! >"$QB_RUN/standin.pid"
    wait_port standin 127.0.0.2 80
    echo "stand-in started (pid $(cat "$QB_RUN/standin.pid"), log $QB_RUN/standin.log)"
}

stop_one() {
    if alive "$1"; then
        local pid; pid=$(cat "$QB_RUN/$1.pid")
        kill "$pid"
        for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
        kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
        echo "$1 stopped"
    fi
    rm -f "$QB_RUN/$1.pid"
}

case "${1:-}" in
    start) mkdir -p "$QB_RUN"; start_prosody; start_standin ;;
    stop) stop_one standin; stop_one prosody ;;
    restart) "$0" stop; "$0" start ;;
    restart-standin) mkdir -p "$QB_RUN"; stop_one standin; start_standin ;;
    status)
        for s in prosody standin; do
            if alive $s; then echo "$s running (pid $(cat "$QB_RUN/$s.pid"))"; else echo "$s stopped"; fi
        done ;;
    register)
        [ $# -eq 3 ] || { echo "usage: $0 register <user> <password>" >&2; exit 2; }
        mkdir -p "$QB_RUN/prosody/data" "$QB_RUN/prosody/certs"
        # (drops Prosody's banner about the optional lua-unbound)
        prosodyctl --config "$CFG" register "$2" im.example "$3" 2>&1 | awk '/^[*]+$/ { skip = !skip; next } !skip && NF' ;;
    *) echo "usage: $0 start|stop|restart|status|register <user> <password>" >&2; exit 2 ;;
esac
