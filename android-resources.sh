#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AAR libraries that
# dependency:copy-dependencies put in target/aar-files, puts their classes on the
# class path (target/classes), and links the app's and the libraries' resources
# with Debian's aapt into target/resources.ap_ and the R classes.
# Usage: android-resources.sh <app package>
set -euo pipefail
app_package=$1
framework=/usr/share/android-framework-res/framework-res.apk
target=target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"

res_dirs=()
packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    rm -rf "$target/classes/META-INF/MANIFEST.MF" "$target/classes/module-info.class"
    # aapt1 does not know <id name=".."/> nor format= on android: attributes
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ]; then
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

apk="$target/resources.ap_"
if [ ! -e "$apk" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml pom.xml -newer "$apk" -print -quit)" ]; then
  rm -rf "$target/generated-sources/r"
  mkdir -p "$target/generated-sources/r"
  extra=$(IFS=:; echo "${packages[*]}")
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --custom-package "$app_package" --extra-packages "$extra" -F "$apk"
  find "$target/generated-sources/r" -name R.java -print0 |
    xargs -0 javac -nowarn --release 8 -encoding UTF-8 -d "$target/classes"
fi
