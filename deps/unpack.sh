#!/bin/bash
# Unpacks every copied AAR (target/aars) into target/aar/<name>: its classes.jar and libs/*.jar go into
# target/classes (this module's jar), its res/ and manifest stay for aapt; target/aar-packages.txt lists
# the packages whose R classes aapt must make.
set -e
t="$1"
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes"
: > "$t/aar-packages.txt"; : > "$t/aar-dirs.txt"
for f in "$t"/aars/*.aar; do
  n=$(basename "$f" .aar)
  d="$t/aar/$n"
  mkdir -p "$d"
  (cd "$d" && unzip -qo "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && unzip -qo "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 'module-info.class')
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 takes no format on an android: attr inside a declare-styleable
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's/(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"/\1/g; s/(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")/\1\2/g' {} +
    echo "$d" >> "$t/aar-dirs.txt"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$t/aar-packages.txt"
  fi
done
sort -u -o "$t/aar-dirs.txt" "$t/aar-dirs.txt"
