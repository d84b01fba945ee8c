#!/usr/bin/env bash
# Installs what tools/android-resources.sh needs: Debian's aapt (Android 10), the API 29
# framework-res.apk it links against, and unzip. Idempotent; root or sudo.
set -euo pipefail
fw=/usr/share/android-framework-res/framework-res.apk
if command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $fw ]; then exit 0; fi
sudo=; [ "$(id -u)" -eq 0 ] || sudo=sudo
$sudo apt-get update -qq
DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq --no-install-recommends aapt android-framework-res unzip >/dev/null
command -v aapt >/dev/null && [ -f $fw ]
