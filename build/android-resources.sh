#!/usr/bin/env bash
# Runs inside the Maven build (generate-sources): unpacks the AARs that Maven copied, puts their
# classes on the class paths, and runs Debian's aapt over the app's and the AARs' resources. It
# writes R.java for the app and for every library package, and the resource apk Robolectric reads.
set -euo pipefail
target=$(realpath "$1") framework=$2
app=zoro.hd.to.watch.anime.online
aar_dir=$target/aar gen=$target/generated-sources/r
rm -rf "$aar_dir" "$gen"
mkdir -p "$aar_dir" "$gen" "$target/classes" "$target/test-classes"

unpack() { # unpack FOLDER_OF_AARS CLASSES_DIR
  local aar name dir jar
  for aar in "$1"/*.aar; do
    dir=$aar_dir/$(basename "$aar" .aar)
    if [ ! -e "$aar" ] || [ -d "$dir" ]; then continue; fi
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then (cd "$2" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF); fi
    done
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

# aapt 1 reads a few aapt 2 forms in the AARs' resources only once they are rewritten.
res_args=(-S src/main/res) packages=()
for dir in "$aar_dir"/*/; do
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -d "$dir/res" ] || continue
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' {} +
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$dir/res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" -A src/main/assets -J "$gen" -F "$target/resources.ap_"

# The app's R keeps final ids; each library's R.x is an empty subclass of the app's R.x.
app_r=$gen/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$app_r"
kinds=$(grep -o 'public static class [a-z_]*' "$app_r" | awk '{print $4}')
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  if [ "$pkg" = "$app" ]; then continue; fi
  mkdir -p "$gen/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for kind in $kinds; do echo "  public static class $kind extends $app.R.$kind {}"; done
    echo "}"
  } > "$gen/${pkg//.//}/R.java"
done
