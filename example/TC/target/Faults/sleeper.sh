#!/bin/bash
# Starts its cases and never ends.
app=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$app/data"
printf 'Test START\nTotalTcCount : 1\nSuite START : wait\nCase START : wait : forever\n' > "$app/data/result.log"
while :; do sleep 1; done
