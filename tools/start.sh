#!/usr/bin/env bash
# The app's start: MainActivity under Robolectric with the replacement servers running, sent one
# channel call through the Flutter stand-in. Usage: bash tools/start.sh CHANNEL METHOD [ARGUMENTS_JSON]
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/install-android-tools.sh
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dchannel="$1" -Dmethod="${2:-}" -Dargs="${3:-null}"
