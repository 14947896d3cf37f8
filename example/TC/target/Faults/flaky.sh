#!/bin/bash
# Fails the first time it runs and completes the second.
app=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$app/data"
log=$app/data/result.log
printf 'Test START\nTotalTcCount : 1\nSuite START : retry\nCase START : retry : second_time\n' > "$log"
sleep 3
if [ ! -e "$app/data/tried" ]; then
	touch "$app/data/tried"
	exit 1
fi
printf 'Case Result : PASS\nCase END\nSuite END\nCOMPLETE : 3000 msec\n' >> "$log"
