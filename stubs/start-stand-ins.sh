#!/usr/bin/env bash
# Starts every stand-in on this machine: the ERP server (127.0.0.1:8090), the ZK device
# (127.0.0.1:8095), the scale's pty pair (the program opens /tmp/nama-scale) and, in the
# foreground, the scale simulator, which reads the load typed by the person running it.
# Ctrl-C stops them all.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q install -DskipTests
trap 'kill 0' EXIT
mvn -q -pl stubs/erp-server exec:java &
mvn -q -pl stubs/zk-device exec:java &
socat pty,raw,echo=0,link=/tmp/nama-scale pty,raw,echo=0,link=/tmp/nama-scale-sim &
sleep 1
mvn -q -pl stubs/scale-simulator exec:java -Dexec.args=/tmp/nama-scale-sim
