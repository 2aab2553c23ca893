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
# the cloud stand-in's certificate, for every host name the app calls, and a trust store (the
# JDK's own CAs and that certificate) that the tests' JVM is given in pom.xml
if [ ! -f .stubs/trust.p12 ]; then
  rm -f .stubs/cloud.p12
  keytool -genkeypair -alias cloud -keyalg RSA -keysize 2048 -validity 3650 -dname CN=cloud-stand-in \
    -ext SAN=dns:api.example,dns:iot.example,dns:iot.cloud.example,dns:claim-server.example,dns:api.vendor.example,dns:api.alarm.example \
    -keystore .stubs/cloud.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  keytool -exportcert -alias cloud -keystore .stubs/cloud.p12 -storepass changeit -file .stubs/cloud.crt >/dev/null 2>&1
  keytool -importkeystore -srckeystore "$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts" \
    -srcstorepass changeit -destkeystore .stubs/trust.p12 -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
  keytool -importcert -noprompt -alias cloud -file .stubs/cloud.crt -keystore .stubs/trust.p12 -storepass changeit >/dev/null 2>&1
fi
mosquitto -p 1883 > .stubs/mosquitto.log 2>&1 & echo $! > .stubs/pids
java -Dcloud.keystore=.stubs/cloud.p12 stubs/CloudStub.java 18080 > .stubs/cloud.log 2>&1 & echo $! >> .stubs/pids
java stubs/ModuleStub.java > .stubs/module.log 2>&1 & echo $! >> .stubs/pids
for i in $(seq 60); do
  grep -q "cloud stand-in" .stubs/cloud.log 2>/dev/null && grep -q "connected to the broker" .stubs/module.log 2>/dev/null && exit 0
  sleep 1
done
echo "stand-ins did not start" >&2; cat .stubs/*.log >&2; exit 1
