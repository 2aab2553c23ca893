#!/usr/bin/env bash
# Stops what stubs/start.sh started, and waits until they are gone.
cd "$(dirname "$0")/.."
if [ -f .stubs/pids ]; then
  pids=$(cat .stubs/pids)
  kill $pids 2>/dev/null
  for i in $(seq 50); do kill -0 $pids 2>/dev/null || break; sleep 0.2; done
fi
rm -f .stubs/pids
exit 0
