#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to TARGET/aars:
#  - classes.jar and libs/*.jar into TARGET/classes (kept with META-INF/*.kotlin_module), packed as the module jar;
#  - res/ into TARGET/res/<aar>, rewritten for Debian's aapt (v1) by fix-res.py;
#  - each AAR's package name into TARGET/packages.txt, for aapt's --extra-packages.
set -euo pipefail
target=$1
rm -rf "$target/unpacked" "$target/res"
mkdir -p "$target/unpacked" "$target/res" "$target/classes"
: > "$target/packages.txt"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/unpacked/$name"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$target/res/$name"
    python3 "$(dirname "$0")/fix-res.py" "$target/res/$name"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && echo "$pkg" >> "$target/packages.txt"
done
rm -f "$target/classes/module-info.class" "$target/classes/META-INF/MANIFEST.MF"
sort -u -o "$target/packages.txt" "$target/packages.txt"
