#!/usr/bin/env bash
# Prepares the app's sources and resources for the compile (see README, "Build"):
# 1. target/src = ../src/main/java (and the Android-side stand-ins of ../stubs/android) less the
#    files listed in not-building/*.txt.
# 2. The app's res/ is compiled and linked by aapt2 with the libraries' compiled resources against
#    Debian's framework-res.apk into target/app.apk and R classes for the app and every library
#    package; the R classes are compiled into target/classes; numeric ids written in the code are
#    pinned by stable-ids/*.txt (lines `ru.seltetia.android.pult:type/name = 0x7f...`).
# 3. target/test-config/com/android/tools/test_config.properties points Robolectric at both.
# 4. The app's own native library (../src/main/cpp, JNI) is built with gcc into target/native, the
#    tests' java.library.path.
set -euo pipefail
cd "$(dirname "$0")"
APP=$PWD; ROOT=$(cd .. && pwd); T=${1:-$APP/target}; LIBS=${2:-$ROOT/android-libs/target}
AAPT2=$(dpkg -L aapt 2>/dev/null | grep '/aapt2$' | grep build-tools | head -1)
[ -n "$AAPT2" ] || AAPT2=aapt2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. sources
rm -rf "$T/src" "$T/classes" "$T/test-classes"; mkdir -p "$T/src"
# PULT_INCLUDE (a file of paths, as in the lists) builds listed files anyway: a part's work in progress.
cat not-building/*.txt 2>/dev/null | sed 's/#.*//; s/[[:space:]]*$//' | grep -v '^$' | sed 's#^src/main/java/##' | sort -u > "$T/not-building.lst" || true
if [ -n "${PULT_INCLUDE:-}" ] && [ -f "$PULT_INCLUDE" ]; then
  sed 's/#.*//; s/[[:space:]]*$//; s#^src/main/java/##' "$PULT_INCLUDE" | grep -v '^$' | sort -u > "$T/include.lst" || true
  comm -23 "$T/not-building.lst" "$T/include.lst" > "$T/not-building.tmp"; mv "$T/not-building.tmp" "$T/not-building.lst"
fi
cp -r "$ROOT/src/main/java/." "$T/src/"
(cd "$T/src" && xargs -r -d '\n' rm -f < "$T/not-building.lst")
if [ -d "$ROOT/stubs/android" ]; then cp -r "$ROOT/stubs/android/." "$T/src/"; fi
# Tests likewise: target/test-src = src/test/java less the listed src/test/java/ paths.
rm -rf "$T/test-src"; mkdir -p "$T/test-src"
[ -d "$ROOT/src/test/java" ] && cp -r "$ROOT/src/test/java/." "$T/test-src/"
(cd "$T/test-src" && { grep '^src/test/java/' "$T/not-building.lst" || true; } | sed 's#^src/test/java/##' | xargs -r -d '\n' rm -f)

# 2. resources
MANIFEST=$ROOT/src/main/AndroidManifest.xml
STAMP=$T/.linked
if [ ! -f "$STAMP" ] || [ -n "$(find "$ROOT/src/main/res" "$ROOT/src/main/assets" "$MANIFEST" stable-ids "$LIBS/.unpacked" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  cat stable-ids/*.txt 2>/dev/null | grep -v '^#' > "$T/stable-ids.txt" || true
  rm -rf "$T/res-app" "$T/r-src" "$T/r-classes"; mkdir -p "$T/res-app" "$T/r-src" "$T/r-classes"
  APPRES=()
  if [ -d "$ROOT/src/main/res" ]; then
    "$AAPT2" compile --dir "$ROOT/src/main/res" -o "$T/res-app/app.zip"
    APPRES=(-R "$T/res-app/app.zip")
  fi
  LIBRES=(); for z in "$LIBS"/res-flat/*.zip; do LIBRES+=(-R "$z"); done
  PKGS=$(grep -v '^$' "$LIBS/aar-packages.txt" | sort -u | paste -sd: -)
  ASSETS=(); [ -d "$ROOT/src/main/assets" ] && ASSETS=(-A "$ROOT/src/main/assets")
  "$AAPT2" link -I "$FRAMEWORK" "${ASSETS[@]}" --manifest "$MANIFEST" --java "$T/r-src" --auto-add-overlay \
    --extra-packages "$PKGS" --stable-ids "$T/stable-ids.txt" "${LIBRES[@]}" "${APPRES[@]}" -o "$T/app.apk"
  # Put android:lStar (API 31, unknown to Android 10's framework) back into ColorStateListItem.
  python3 - "$T/r-src" <<'PY'
import os, re, sys
for p, _, fs in os.walk(sys.argv[1]):
    for f in fs:
        path = os.path.join(p, f); s = open(path).read()
        m = re.search(r'(public static final int\[\] ColorStateListItem=\{\s*)([^}]*)\}', s)
        if not m or '0x0101064e' in m.group(2): continue
        ids = [x.strip() for x in m.group(2).split(',') if x.strip()]
        ids.insert(2, '0x0101064e')
        s = s[:m.start(2)] + ', '.join(ids) + '\n    ' + s[m.end(2):]
        s = re.sub(r'ColorStateListItem_alpha=\d+', 'ColorStateListItem_alpha=3', s)
        s = re.sub(r'ColorStateListItem_lStar=\d+', 'ColorStateListItem_lStar=4', s)
        s = s.replace('public static final int ColorStateListItem_alpha=3;',
                      'public static final int ColorStateListItem_alpha=3;\n    public static final int ColorStateListItem_android_lStar=2;', 1)
        open(path, 'w').write(s)
PY
  find "$T/r-src" -name R.java > "$T/r-sources.lst"
  javac -nowarn -encoding UTF-8 -d "$T/r-classes" @"$T/r-sources.lst"
  touch "$STAMP"
fi
mkdir -p "$T/classes"; cp -r "$T/r-classes/." "$T/classes/"

# 3. Robolectric's test config
mkdir -p "$T/test-config/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/app.apk" "$MANIFEST" \
  > "$T/test-config/com/android/tools/test_config.properties"

# 4. native-lib
CPP=$ROOT/src/main/cpp; SO=$T/native/libnative-lib.so
if [ -d "$CPP" ] && { [ ! -f "$SO" ] || [ -n "$(find "$CPP" -newer "$SO" | head -1)" ]; }; then
  JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p "$T/native"
  gcc -O2 -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$SO" "$CPP"/*.c
fi
