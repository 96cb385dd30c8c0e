#!/usr/bin/env bash
# Build step without the Android Gradle plugin: unpacks the AARs that Maven copied to target/aar,
# puts their classes in target/classes, links the app's res with theirs through Debian's aapt into
# R classes and a resource APK for Robolectric, and makes the Google stand-in's TLS certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/stubs"

res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$OLDPWD/$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$target/classes" && jar xf "$OLDPWD/$jar" && rm -rf META-INF)
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -F "$target/passenger.apk"

keystore="$target/stubs/servers.p12"
if [ ! -f "$keystore" ]; then
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=maps.googleapis.com" \
    -ext SAN=dns:maps.googleapis.com,dns:taxi.example,dns:taxi-backend.example,dns:taxi-service.example,dns:booking.example,dns:api.example \
    -storetype PKCS12 -keystore "$keystore" -storepass stubpass -keypass stubpass >/dev/null
fi
