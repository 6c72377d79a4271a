#!/usr/bin/env bash
# Stands in for the Android Gradle plugin, which Maven lacks: fetches the AARs below (each without
# its transitive dependencies, whose POMs Maven can't resolve), unpacks their classes onto Maven's
# class paths, links the app's and libraries' resources with aapt into one resource apk, compiles
# the libraries' R classes, and tells Robolectric where all of it is. The pom runs it.
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")"
T=$PWD/target/android
MAIN="androidx.activity:activity:1.13.0 androidx.activity:activity-compose:1.13.0
androidx.activity:activity-ktx:1.13.0 androidx.annotation:annotation-experimental:1.4.1
androidx.arch.core:core-runtime:2.2.0 androidx.autofill:autofill:1.0.0
androidx.compose.animation:animation-android:1.12.1 androidx.compose.animation:animation-core-android:1.12.1
androidx.compose.foundation:foundation-android:1.12.1 androidx.compose.foundation:foundation-layout-android:1.12.1
androidx.compose.material:material-icons-core-android:1.7.8 androidx.compose.material:material-icons-extended-android:1.7.8
androidx.compose.material:material-ripple-android:1.12.1 androidx.compose.material3:material3-android:1.4.0
androidx.compose.runtime:runtime-android:1.12.1 androidx.compose.runtime:runtime-annotation-android:1.12.1
androidx.compose.runtime:runtime-retain-android:1.12.1 androidx.compose.runtime:runtime-saveable-android:1.12.1
androidx.compose.ui:ui-android:1.12.1 androidx.compose.ui:ui-geometry-android:1.12.1
androidx.compose.ui:ui-graphics-android:1.12.1 androidx.compose.ui:ui-text-android:1.12.1
androidx.compose.ui:ui-unit-android:1.12.1 androidx.compose.ui:ui-util-android:1.12.1
androidx.core:core:1.19.0 androidx.core:core-ktx:1.19.0 androidx.core:core-viewtree:1.0.0
androidx.customview:customview-poolingcontainer:1.0.0 androidx.documentfile:documentfile:1.1.0
androidx.emoji2:emoji2:1.4.0 androidx.exifinterface:exifinterface:1.3.6 androidx.graphics:graphics-path:1.0.1
androidx.interpolator:interpolator:1.0.0 androidx.lifecycle:lifecycle-livedata-core:2.10.0
androidx.lifecycle:lifecycle-process:2.10.0 androidx.lifecycle:lifecycle-runtime-android:2.10.0
androidx.lifecycle:lifecycle-runtime-compose-android:2.10.0 androidx.lifecycle:lifecycle-runtime-ktx-android:2.10.0
androidx.lifecycle:lifecycle-viewmodel-android:2.10.0 androidx.lifecycle:lifecycle-viewmodel-compose-android:2.10.0
androidx.lifecycle:lifecycle-viewmodel-ktx:2.10.0 androidx.lifecycle:lifecycle-viewmodel-savedstate-android:2.10.0
androidx.media3:media3-common:1.11.1 androidx.media3:media3-container:1.11.1 androidx.media3:media3-database:1.11.1
androidx.media3:media3-datasource:1.11.1 androidx.media3:media3-decoder:1.11.1 androidx.media3:media3-effect:1.11.1
androidx.media3:media3-exoplayer:1.11.1 androidx.media3:media3-extractor:1.11.1 androidx.media3:media3-muxer:1.11.1
androidx.media3:media3-transformer:1.11.1 androidx.navigationevent:navigationevent-android:1.0.0
androidx.navigationevent:navigationevent-compose-android:1.0.0 androidx.profileinstaller:profileinstaller:1.4.0
androidx.savedstate:savedstate-android:1.4.0 androidx.savedstate:savedstate-compose-android:1.4.0
androidx.savedstate:savedstate-ktx:1.4.0 androidx.startup:startup-runtime:1.1.1 androidx.tracing:tracing:1.2.0
androidx.versionedparcelable:versionedparcelable:1.1.1 androidx.window:window:1.5.0
com.mikepenz:aboutlibraries-compose-core-android:15.0.4 com.mikepenz:aboutlibraries-compose-m3-android:15.0.4
com.mikepenz:aboutlibraries-core-android:15.0.4"
TEST="androidx.compose.ui:ui-test-android:1.12.1 androidx.compose.ui:ui-test-junit4-android:1.12.1
androidx.compose.ui:ui-test-manifest:1.12.1 androidx.test:core:1.7.0 androidx.test:monitor:1.8.0
androidx.test:runner:1.7.0 androidx.test.espresso:espresso-core:3.7.0
androidx.test.espresso:espresso-idling-resource:3.7.0 androidx.test.ext:junit:1.3.0 androidx.test.services:storage:1.6.0"

# $1: main or test, $2: the AARs, $3: the class folder that takes their classes
unpack() {
  local d=$T/$1
  { echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>$1</artifactId><version>1</version><dependencies>"
    for a in $2; do IFS=: read -r g n v <<<"$a"
      echo "<dependency><groupId>$g</groupId><artifactId>$n</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done; echo "</dependencies></project>"; } >"$d.xml"
  mvn -q -B -f "$d.xml" dependency:copy-dependencies -DoutputDirectory="$d"
  for f in "$d"/*.aar; do
    local x=${f%.aar}; mkdir -p "$x" "$3"
    unzip -qo "$f" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$3"; done
    if [ -d "$x/res" ]; then # Android 10's aapt reads neither <id name=…/> nor android:lStar
      { grep -rlE '<id name=|android:lStar' "$x/res" || true; } | xargs -r sed -i -E 's#<id name=("[^"]*")#<item type="id" name=\1#g; /android:lStar/d'
    fi
  done
}
if [ ! -f "$T/unpacked" ]; then
  rm -rf "$T"; mkdir -p "$T"
  unpack main "$MAIN" target/classes
  unpack test "$TEST" target/test-classes
  touch "$T/unpacked"
fi

# Pins the ids that R.java gives to the resources that res/ holds (aapt refuses a public entry
# without its resource); a style's name has dots where R.java has '_'.
mkdir -p "$T/pub/values" "$T/gen"
awk -v res=src/main/res '
  /static final class/ { type = $5 }
  /public static int/ { name = $4; id = $6; sub(/;/, "", id)
    if (type == "style") gsub(/_/, ".", name)
    if (type ~ /^(string|color|bool|style)$/) c = "grep -rqs \"name=\\\"" name "\\\"\" " res "/values"
    else c = "ls " res "/" type "*/" name ".* >/dev/null 2>&1"
    if (system(c) == 0) printf "<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, id }
  BEGIN { print "<resources>" } END { print "</resources>" }' \
  src/main/java/compress/joshattic/us/R.java >"$T/pub/values/public.xml"

libs=(); pkgs=()
for m in "$T"/main/*/AndroidManifest.xml; do
  pkgs+=("$(grep -o 'package="[^"]*"' "$m" | cut -d'"' -f2)")
  [ -d "${m%/*}/res" ] && libs+=(-S "${m%/*}/res")
done
rm -rf "$T/gen"; mkdir -p "$T/gen" src/main/assets
# framework-res here is Android 10's, which lacks android:dataExtractionRules (Android 12)
sed 's/android:dataExtractionRules="[^"]*"//' src/main/AndroidManifest.xml >"$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-crunch -M "$T/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S "$T/pub" "${libs[@]}" \
  -A src/main/assets -J "$T/gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/app.ap_"
# R.java stays the app's R; aapt's copy must give each of its resources the same id
ids() { awk '/class [a-z_]+ *\{/ { t = $(NF-1) } match($0, /int [A-Za-z0-9_]+ *= *0x[0-9a-f]+/) {
  s = substr($0, RSTART + 4, RLENGTH - 4); gsub(/ /, "", s); print t "." s }' "$1" | sort -t= -k1,1; }
app=$T/gen/compress/joshattic/us/R.java
drift=$(join -t= <(ids "$app") <(ids src/main/java/compress/joshattic/us/R.java) | awk -F= '$2 != $3')
[ -z "$drift" ] || { echo "Resources whose ids differ from R.java: $drift" >&2; exit 1; }
rm "$app"
find "$T/gen" -name R.java -print0 | xargs -0 javac -nowarn -d target/classes

mkdir -p target/test-classes/com/android/tools
cat >target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/app.ap_
android_custom_package=compress.joshattic.us
EOF
