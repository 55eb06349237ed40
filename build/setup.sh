#!/usr/bin/env bash
# Installs what the build needs beside Maven: Debian's aapt and the framework resources it links against,
# and aidl for the AIDL interfaces.
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v aidl >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y aapt aidl android-framework-res
fi
