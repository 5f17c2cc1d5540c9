#!/usr/bin/env bash
# The resource step (Debian's aapt v1): links src/main/res with the AARs' res (unpacked by libs/unpack-aars.sh)
# against the framework resources FRAMEWORK, writes R.java for the app and every AAR package, and resources.ap_
# (with src/main/assets) for Robolectric.   aapt.sh ROOT LIBS_TARGET TARGET FRAMEWORK
set -euo pipefail
root=$1 libs=$2 target=$3 framework=$4
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
args=(-S "$root/src/main/res")
for d in "$libs"/res/*; do args+=(-S "$d"); done
packages=$(paste -sd: "$libs/packages.txt"):app:cpb.jp.co.canon.oip.android.cms
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 24 --target-sdk-version 34 \
  -M "$root/src/main/AndroidManifest.xml" "${args[@]}" -A "$root/src/main/assets" -I "$framework" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
python3 "$(dirname "$0")/anim-type.py" "$target/resources.ap_" "$target/generated-sources/r"
