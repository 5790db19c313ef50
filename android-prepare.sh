#!/usr/bin/env bash
# Run by Maven (generate-sources) after dependency:build-classpath listed every AAR in $T/aars.txt.
# 1. unpack each AAR; its classes.jar (and libs/*.jar) go into $T/classes (compile and test class path);
# 2. aapt builds R.java (app, its SDK packages and each library package) and the resource apk;
# 3. gcc builds the stand-in JNI libraries of stubs/native into $T/native;
# 4. writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
JDK=$1                      # ${java.home} of the JDK running Maven
T=${2:-$(pwd)/target}       # ${project.build.directory}
B=$(pwd)                    # ${basedir}
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/native" "$T/test-classes/com/android/tools" "$B/src/main/assets"

res=() pkgs=() n=0
IFS=: read -ra aars < "$T/aars.txt" || true   # the file has no final newline
for f in "${aars[@]}"; do
  n=$((n + 1)); d=$T/aar/$n-$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] || continue
  # the old support library's res repeat androidx.core's with clashing attr formats: only androidx's are compiled
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs+=("$pkg")
  case $pkg in android.support.*|android.arch.*) continue ;; esac
  res+=(-S "$d/res")
  # aapt2's <id name="x"/> shorthand is unknown to aapt v1
  find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
done

# the SDKs of the app import R from their own packages
pkgs+=(com.zalreria.fpaas.h5container com.zalreria.venus cn.zalreria.iprotect)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" -A "$B/src/main/assets" \
  -I "$FW" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"

for c in "$B"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" "$c" -o "$T/native/lib$(basename "$c" .c).so" -lcrypto
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dalnovex.ehome
PROPS
