#!/usr/bin/env bash
# Unpack the AARs Maven resolved and run aapt to make R.java and the resource APK.
# Inputs: target/aars-main.txt and target/aars-all.txt (written by maven-dependency-plugin).
set -euo pipefail

T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "missing $tool: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"
tr ':' '\n' < "$T/aars-main.txt" | sed '/^$/d' > "$T/aars-main.lst"
tr ':' '\n' < "$T/aars-all.txt" | sed '/^$/d' > "$T/aars-all.lst"

res_args=()
packages=()
while read -r aar; do
  i=$((${i:-0} + 1))
  name=$i-$(basename "$aar" .aar)
  dir="$T/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  main=false
  if grep -qxF "$aar" "$T/aars-main.lst"; then main=true; fi
  out="$T/test-classes"
  if $main; then out="$T/classes"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  # Resources and R classes only for AARs the app itself uses.
  if ! $main; then continue; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done < "$T/aars-all.lst"

assets=src/main/assets
[ -d "$assets" ] || { assets="$T/empty-assets"; mkdir -p "$assets"; }
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A "$assets" \
  -I "$FRAMEWORK" -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
  --extra-packages "$extra"

base=$(pwd)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/$assets
android_resource_apk=$base/$T/resources.ap_
android_custom_package=wd.pkh.alhadi
PROPS
