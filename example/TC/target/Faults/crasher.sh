#!/bin/bash
# Starts its cases, leaves a crash report of its own app in the device's DumpPath and dies of SIGSEGV.
app=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$app/data"
printf 'Test START\nTotalTcCount : 2\nSuite START : crash\nCase START : crash : before\nCase Result : PASS\nCase END\nCase START : crash : null_pointer\n' > "$app/data/result.log"
sleep 3
printf 'Major=3;\nMinor=1;\nBuild=StandIn_20261212.1;\nDate=2026.12.12;\nTime=10:20:30;\nPkgName : org.example.crasher\nAppName : crasher\nsignal number : 11\n' > "$app/../../../../crash/crasher_4242.cs"
kill -SEGV $$
