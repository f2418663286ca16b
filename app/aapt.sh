#!/bin/bash
# aapt.sh <project root> <app builddir> <unpacked AAR dir>: compile app + AAR resources with Debian's aapt
# against the API 29 framework-res. Outputs <builddir>/generated-sources/r/**/R.java (app package + every
# AAR package with a non-empty R.txt, via --extra-packages) and <builddir>/resources.ap_ (for Robolectric).
set -euo pipefail
B=$1; T=$2; AAR=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
S=(-S "$B/src/main/res"); PKGS=()
for d in "$AAR"/*/; do
  m="$d/AndroidManifest.xml"; [ -f "$m" ] || continue
  pkg=$(tr '\n' ' ' < "$m" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "${d%/}/res"); fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done
A=(); [ -d "$B/src/main/assets" ] && A=(-A "$B/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${S[@]}" "${A[@]}" -I "$FW" \
  --min-sdk-version 21 --target-sdk-version 29 \
  -J "$GEN" --extra-packages "$EXTRA" -F "$T/resources.ap_"
echo "aapt: $(( ${#S[@]} / 2 )) res dirs, R.java for app + ${#PKGS[@]} library packages"
