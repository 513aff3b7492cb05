#!/usr/bin/env bash
# Unpacks each AAR that copy-dependencies put in target/aars: its classes join this module's
# classes (androidx.test:monitor's go to monitor-classes, for the tests), its res/ and manifest stay in
# target/aar/NAME/, its resources are compiled by aapt2 into target/res-flat/NAME.zip, with the
# mends that Android 10's framework-res needs (see ../shared/BUILD-NOTES.md).
set -euo pipefail
T=$1
AAPT2=$(dpkg -L aapt 2>/dev/null | grep '/aapt2$' | grep build-tools | head -1)
[ -n "$AAPT2" ] || AAPT2=aapt2
[ -f "$T/.unpacked" ] && [ -z "$(find "$T/aars" "$0" -newer "$T/.unpacked" | head -1)" ] && exit 0
rm -rf "$T/aar" "$T/res-flat"; mkdir -p "$T/aar" "$T/res-flat" "$T/classes" "$T/monitor-classes"
: > "$T/aar-packages.txt"
for f in "$T"/aars/*.aar; do
  name=$(basename "$f" .aar)
  d="$T/aar/$name"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  out="$T/classes"; case "$name" in androidx.test.monitor*) out="$T/monitor-classes";; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$out"
  done
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$T/aar-packages.txt"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # Android 10's framework knows no resources qualified -v30 and above.
  find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  # Expand <macro name="X">V</macro> (material) in place of @macro/X.
  if grep -rqs '<macro ' "$d/res"; then
    python3 - "$d/res" <<'PY'
import os, re, sys
root = sys.argv[1]; macros = {}
files = [os.path.join(p, f) for p, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
pat = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
for f in files:
    s = open(f, encoding='utf-8').read()
    for m in pat.finditer(s): macros[m.group(1)] = m.group(2)
for f in files:
    s = open(f, encoding='utf-8').read(); n = pat.sub('', s)
    n = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], n)
    if n != s: open(f, 'w', encoding='utf-8').write(n)
PY
  fi
  # android:lStar is API 31; it is put back into the generated R classes after linking.
  { grep -rl 'name="android:lStar"' "$d/res" || true; } | xargs -r sed -i '/<attr name="android:lStar"\/>/d'
  "$AAPT2" compile --dir "$d/res" -o "$T/res-flat/$name.zip"
done
touch "$T/.unpacked"
