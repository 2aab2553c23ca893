#!/usr/bin/env bash
# The README's test command: builds the app and runs every test, with the broker and stand-ins up.
cd "$(dirname "$0")/.."
bash stubs/start.sh || exit 1
mvn -B test "$@"
rc=$?
bash stubs/stop.sh
exit $rc
