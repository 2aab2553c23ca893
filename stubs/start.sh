#!/usr/bin/env bash
# Starts the MQTT broker (Debian's mosquitto) and the stand-ins on 127.0.0.1, logs in .stubs/.
# Installs mosquitto (and the build's aapt packages) when they are missing.
set -e
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v mosquitto >/dev/null || need+=(mosquitto)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
mkdir -p .stubs
bash stubs/stop.sh
mosquitto -p 1883 > .stubs/mosquitto.log 2>&1 & echo $! > .stubs/pids
java stubs/CloudStub.java 18080 > .stubs/cloud.log 2>&1 & echo $! >> .stubs/pids
java stubs/ModuleStub.java > .stubs/module.log 2>&1 & echo $! >> .stubs/pids
for i in $(seq 60); do
  grep -q "cloud stand-in" .stubs/cloud.log 2>/dev/null && grep -q "connected to the broker" .stubs/module.log 2>/dev/null && exit 0
  sleep 1
done
echo "stand-ins did not start" >&2; cat .stubs/*.log >&2; exit 1
