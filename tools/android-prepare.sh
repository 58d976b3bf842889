#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that copy-dependencies put in
# target/aar-files (and target/aar-test-files), links the app's and the AARs' resources with
# Debian's aapt into R classes and a resource package, writes Robolectric's test_config.properties,
# and builds the stand-in native libraries of stubs/native with gcc.
# Usage: tools/android-prepare.sh [TARGET_DIR]   (default: target)
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p "$T"; T=$(cd "$T" && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/native"

unpack() { # aar-file dest-for-classes
  local f=$1 dest=$2 name
  name=$(basename "$f" .aar)
  rm -rf "$T/aar/$name"; mkdir -p "$T/aar/$name"
  (cd "$T/aar/$name" && unzip -qo "$f")
  [ -f "$T/aar/$name/classes.jar" ] && (cd "$dest" && unzip -qo "$T/aar/$name/classes.jar" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ])
  return 0
}
for f in "$T"/aar-files/*.aar; do [ -e "$f" ] && unpack "$f" "$T/classes"; done
for f in "$T"/aar-test-files/*.aar; do [ -e "$f" ] && [ ! -e "$T/aar-files/$(basename "$f")" ] && unpack "$f" "$T/test-classes"; done

# Resource folders and packages of the AARs that have any.
res_args=() pkgs=(com.bellero.lcrmlibrary com.bellero.couponmodule)
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

asset_args=(); [ -d src/main/assets ] && asset_args=(-A src/main/assets)
gen="$T/generated-sources/r-tmp"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" -J "$gen" -F "$T/resources.ap_" --extra-packages "$extra"
# The project writes its own tw.dorlenor.com.a703.Manifest.
rm -f "$gen/tw/dorlenor/com/a703/Manifest.java"
rm -rf "$T/generated-sources/r"; mv "$gen" "$T/generated-sources/r"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=tw.dorlenor.com.a703
PROPS

# Stand-in native libraries (stubs/native/NAME.c -> libNAME.so; lib.c -> lib.so for loadLibrary("")).
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  n=$(basename "$c" .c)
  out="$T/native/lib$n.so"; [ "$n" = lib ] && out="$T/native/lib.so"
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$out" "$c"
done

# A test certificate for the https hosts that the stand-in servers answer for; the JVM trusts it.
if [ ! -f "$T/stub-tls.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=member-login.example \
    -ext SAN=dns:member-login.example,dns:www.vehicles.example,dns:trustpay.example,dns:localhost,ip:127.0.0.1 \
    -keystore "$T/stub-tls.p12" -storetype PKCS12 -storepass stubtls -keypass stubtls >/dev/null 2>&1
fi
