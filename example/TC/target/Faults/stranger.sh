#!/bin/bash
# Ends before its cases are done, while a crash report of another app lies in the device's DumpPath.
app=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$app/data"
printf 'Test START\nTotalTcCount : 1\nSuite START : crash\nCase START : crash : unfinished\n' > "$app/data/result.log"
printf 'Major=3;\nMinor=1;\nBuild=StandIn_20261212.1;\nDate=2026.12.12;\nTime=10:20:30;\nPkgName : org.example.calc\nAppName : calc\nsignal number : 11\n' > "$app/../../../../crash/calc_4243.cs"
sleep 3
exit 1
