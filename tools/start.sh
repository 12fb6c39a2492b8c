#!/usr/bin/env bash
# Starts the app under Robolectric (the host, as a phone would be), with the FCM stand-in of
# stubs/ listening on 127.0.0.1:8085; prints each screen's texts and writes its PNG to
# target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/fcm_standin.py 8085 &
fcm=$!
trap 'kill $fcm' EXIT
mvn -B -q --no-transfer-progress test-compile exec:exec@start
