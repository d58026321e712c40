#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack the AARs Maven copied to target/aars,
# put their classes on the class path, and run aapt once for R and the resource package.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar-res $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
resdirs=()
pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # androidx.test AARs come with Robolectric and belong to the tests only
    case $name in androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
  fi
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # make R only for libraries whose classes use their own R
  if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" || true; } | grep -aq "${pkg//.//}/R\\$"; then
    pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${resdirs[@]}" \
  --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
# the back-end stand-in's TLS key and certificate for 127.0.0.1; the tests' JVM trusts it (pom.xml)
[ -f $T/backend.p12 ] || keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=127.0.0.1 -ext san=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore $T/backend.p12 -storepass changeit
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.talvorix.videochat
EOF
# the sources carry their own Manifest.java with the permissions
rm -f $T/generated-sources/r/com/talvorix/videochat/Manifest.java
