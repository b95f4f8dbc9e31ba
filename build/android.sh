#!/usr/bin/env bash
# Run by the pom (generate-sources): unpacks the AARs that Maven copied into target/aars and
# target/test-aars, puts their classes on the main and test class paths (jetifying the libraries
# built on android.support), rewrites the library resources that aapt 1 rejects, and runs aapt
# to make R for the app, each AAR package and com.push, and the resource APK Robolectric loads.
set -euo pipefail
T=target
JETIFY=" vlayout refresh-layout-kernel picasso "

unpack() { # $1: folder of per-artifact AAR folders, $2: classes folder
  mkdir -p "$2"
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    d=$(dirname "$aar"); name=$(basename "$aar" .aar)
    [ -f "$d/.unpacked" ] && continue
    unzip -qo "$aar" -d "$d"
    jars=()
    [ -f "$d/classes.jar" ] && jars+=("$d/classes.jar")
    for j in "$d"/libs/*.jar; do [ -e "$j" ] && jars+=("$j"); done
    for j in "${jars[@]}"; do
      if [[ "$JETIFY" == *" ${name%-*} "* ]]; then
        java -cp "$JETIFIER_CP" build/Jetify.java "$j" "$j.jetified.jar"
        j="$j.jetified.jar"
      fi
      # status 1: a warning, as for Agora's empty classes.jar
      unzip -qqo "$j" -d "$2" || [ $? = 1 ]
    done
    if [ -d "$d/res" ]; then
      # aapt 1 reads no <id name=".."/> in values: write it as an id item.
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    fi
    touch "$d/.unpacked"
  done
}

unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res)
pkgs=com.push
for d in $T/aars/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
  fi
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
mkdir -p $T/generated-sources/r
rm -rf $T/generated-sources/r/*
aapt "${args[@]}" -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"

# BuildConfig: the build time, and where the backend gateway is (pom properties gateway.*).
mkdir -p $T/generated-sources/buildconfig/com/rentevio/android
cat > $T/generated-sources/buildconfig/com/rentevio/android/BuildConfig.java <<JAVA
package com.rentevio.android;

/** Made by the build (build/android.sh). */
public final class BuildConfig {
    public static final long build_time_millis = $(date +%s%3N)L;
    public static final String GATEWAY_HOST = "$GATEWAY_HOST";
    public static final int GATEWAY_PORT = $GATEWAY_PORT;
    public static final int GATEWAY_GRPC_PORT = $GATEWAY_GRPC_PORT;
    public static final String GATEWAY_KEY = "$GATEWAY_KEY";
    public static final String GATEWAY_RSA_PUBLIC_KEY = "$GATEWAY_RSA_PUBLIC_KEY";
}
JAVA
