#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aar packages that the dependency plugin
# copied to target/aars, puts their classes in target/classes (so they are on the compile and test
# class paths) and runs Debian's aapt (packages aapt, android-framework-res) to make R for the app
# and every aar package, and target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/aar
res=()
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x "META-INF/*" >/dev/null 2>&1
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# The key of the message server's stand-in, which serves HTTPS for the app's hosts; tests trust it.
[ -f $t/standin.p12 ] || keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=messages.example -ext SAN=dns:messages.example,dns:aioc-server.example \
    -keystore $t/standin.p12 -storetype PKCS12 -storepass standin >/dev/null 2>&1
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $t/resources.ap_
