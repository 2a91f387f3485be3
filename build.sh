#!/usr/bin/env bash
# One command from a clean checkout: installs Debian's aapt + API 29 framework-res when missing,
# then builds and runs the Robolectric tests. Extra arguments go to Maven (e.g. -Dtest=ItemsDbTest).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q --no-install-recommends aapt android-framework-res
fi
exec mvn -B test "$@"
