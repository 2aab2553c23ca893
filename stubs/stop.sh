#!/usr/bin/env bash
# Stops what stubs/start.sh started.
cd "$(dirname "$0")/.."
[ -f .stubs/pids ] && kill $(cat .stubs/pids) 2>/dev/null
rm -f .stubs/pids
exit 0
