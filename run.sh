#!/usr/bin/env bash
# Starts Quabedor as a user would: the local servers (stubs/services.sh), then the MIDlet in
# MicroEmulator's window. Usage: ./run.sh [home-dir]   (default target/mehome-1)
# A second user side by side: ./run.sh target/mehome-2 (each home keeps its own RMS and files).
# Needs a display; without DISPLAY it starts Xvfb :99 (when installed) and uses that.
set -euo pipefail
HOME_DIR=${1:-target/mehome-1}
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
case "$HOME_DIR" in /*) ;; *) [ $# -ge 1 ] && HOME_DIR=$PWD/$HOME_DIR || HOME_DIR=$ROOT/$HOME_DIR ;; esac
cd "$ROOT"
export QB_RUN=${QB_RUN:-$ROOT/target/run}
mkdir -p "$QB_RUN" "$HOME_DIR"

# Build when the classes are missing or older than a source.
if [ ! -f target/classes/com/quabedor/Quabedor.class ] ||
   [ -n "$(find src stubs/device pom.xml -newer target/classes/com/quabedor/Quabedor.class -type f 2>/dev/null | head -n 1)" ]; then
    mvn -q -B -Dstyle.color=never -DskipTests compile
fi
CP_FILE=target/emulator.classpath
if [ ! -s "$CP_FILE" ] || [ pom.xml -nt "$CP_FILE" ]; then
    mvn -q -B -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile="$CP_FILE" -Dmdep.includeScope=test \
        -DincludeGroupIds=org.microemu,asm >/dev/null
fi

stubs/services.sh start

if [ -z "${DISPLAY:-}" ] && command -v Xvfb >/dev/null; then
    if [ ! -e /tmp/.X11-unix/X99 ]; then
        setsid Xvfb :99 -screen 0 1024x768x24 -nolisten tcp >"$QB_RUN/xvfb.log" 2>&1 </dev/null &
        echo $! >"$QB_RUN/xvfb.pid"
        for _ in $(seq 1 50); do [ -e /tmp/.X11-unix/X99 ] && break; sleep 0.1; done
    fi
    export DISPLAY=:99
fi

# Place the window of home "...-N" at x = (N-1)*240, so instances stand side by side.
CONFIG=$HOME_DIR/.microemulator/config2.xml
if [ ! -f "$CONFIG" ]; then
    n=$(basename "$HOME_DIR" | sed -n 's/.*[^0-9]\([0-9][0-9]*\)$/\1/p')
    mkdir -p "$(dirname "$CONFIG")"
    echo "<config><windows><main><x>$(( (${n:-1} - 1) * 240 ))</x><y>0</y></main></windows></config>" >"$CONFIG"
fi

# The device stand-ins (javax.*, stubs/device) are taken from the JVM class path only, so the classes
# go there, before the emulator's jars; the camera lists its snapshot encodings as a phone's does.
exec java -Duser.home="$HOME_DIR" -Djdk.net.hosts.file="$ROOT/stubs/hosts" \
    -Dvideo.snapshot.encodings="encoding=png&width=320&height=240 encoding=png&width=160&height=120" \
    -cp "$ROOT/target/classes:$(cat "$CP_FILE")" \
    org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem --device device.PhoneDevice --appclassloader system com.quabedor.Quabedor \
    --propertiesjad "$ROOT/quabedor.jad"
