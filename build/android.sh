#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (their classes into the class path, their
# resources beside them) and links all resources with Debian's aapt: R classes into
# target/generated-sources/r, the resource apk and the Robolectric test config into target.
set -euo pipefail
t=target
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
    d="$t/aar-unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    # androidx.test's monitor and espresso-idling-resource come with Robolectric: tests alone use them
    out="$t/classes"; case "$aar" in */monitor-*|*/espresso-*) out="$t/test-classes";; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
        { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=cn.gov.vallenor.app
CONF
# The backend's TLS key for the tests, which also trust it (see the pom's argLine)
[ -f "$t/backend.p12" ] || keytool -genkeypair -keystore "$t/backend.p12" -storetype PKCS12 -storepass changeit \
    -alias backend -keyalg RSA -dname CN=chat.example -ext SAN=dns:chat.example -validity 3650 2>/dev/null
