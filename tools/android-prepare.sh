#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AAR files to target/aar-files/{main,test}/<groupId>.<artifactId>.aar.
#   1. unzip each AAR into target/aars/{main,test}/<groupId>.<artifactId>/
#   2. classes.jar (+ libs/*.jar) of each main AAR -> target/classes       (compile + test cp)
#      classes.jar (+ libs/*.jar) of each test AAR -> target/test-classes  (test cp)
#   3. aapt: app res + every main AAR's res -> target/android/resources.ap_ (resources.arsc,
#      binary manifest) and R.java for the app and for each library package.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail

BASEDIR=${1:?basedir}
TARGET=${2:?target dir}
FRAMEWORK_RES=${3:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
APP_ASSETS="$BASEDIR/src/main/assets"
AARS="$TARGET/aars/main"
GEN_R="$TARGET/generated-sources/r"
OUT_APK="$TARGET/android/resources.ap_"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

# ---- 1+2. unpack AARs, library classes --------------------------------------------------
unpack() { # <main|test> <class output dir>
  local kind=$1 dest=$2 aar name dir
  local files="$TARGET/aar-files/$kind" root="$TARGET/aars/$kind"
  [ -d "$files" ] || return 0
  mkdir -p "$root" "$dest"
  for aar in "$files"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$root/$name"
    # re-extract only when the .aar is newer than the last extraction
    if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.stamp"
    fi
    # class files are (re)extracted every run: target/classes may have been cleaned
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
  done
}
unpack main "$TARGET/classes"
unpack test "$TARGET/test-classes"

# ---- 3. resources ---------------------------------------------------------------------
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res_args=(-S "$APP_RES")           # first -S wins: the app overrides libraries
pkgs=()
for dir in "$AARS"/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  # an R class only for libraries that have resources (non-empty R.txt), as the
  # Android Gradle plugin does; aapt writes each extra package's R with all ids
  if [ -f "$dir/AndroidManifest.xml" ] && [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

# skip aapt when nothing it reads changed (keeps R.java old, so javac doesn't recompile)
if [ -f "$OUT_APK" ] && [ -d "$GEN_R" ] && \
   [ -z "$(find "$MANIFEST" "$APP_RES" "$APP_ASSETS" "$AARS" "$0" -newer "$OUT_APK" -print -quit 2>/dev/null)" ]; then
  echo "aapt: $OUT_APK is up to date"
  exit 0
fi

rm -rf "$GEN_R"
mkdir -p "$GEN_R" "$(dirname "$OUT_APK")"
set -x
aapt package -f -m \
  --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$GEN_R" \
  -F "$OUT_APK"
