#!/bin/bash
# Makes R.java for the app and every library package that reads an R, and the resources APK (with the
# assets) that Robolectric loads, with Debian's aapt; writes Robolectric's test_config.properties and
# unpacks the androidx.test AARs' classes into the test classes.
set -e
root="$1"; t="$2"; deps="$3"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/generated-sources/aapt" "$t/assets" "$t/test-classes/com/android/tools"
cp -r "$root/src/main/assets/." "$t/assets/" 2>/dev/null || true
# MathJaxView's page loads mathjax/MathJax.js?config=TeX-AMS-MML_HTMLorMML-full.js (HTML-CSS output, TeX web
# fonts): those files from the npm package, fetched once into target/ and kept out of git.
mj=mathjax-2.7.9
if [ ! -f "$t/assets/mathjax/.$mj" ]; then
  [ -f "$t/$mj.tgz" ] || (cd "$t" && npm pack --silent "${mj/-/@}" >/dev/null)
  rm -rf "$t/assets/mathjax" && mkdir -p "$t/assets/mathjax"
  tar xzf "$t/$mj.tgz" -C "$t/assets/mathjax" --strip-components=1 --exclude=WinIE6 --exclude=WinChrome \
    package/MathJax.js package/config/TeX-AMS-MML_HTMLorMML-full.js package/extensions/TeX \
    package/jax/element/mml/optable package/jax/output/HTML-CSS/autoload package/jax/output/HTML-CSS/fonts/TeX \
    package/fonts/HTML-CSS/TeX/woff
  touch "$t/assets/mathjax/.$mj"
fi
res=(-S "$root/src/main/res")
while read -r d; do res+=(-S "$d/res"); done < "$deps/aar-dirs.txt"
pkgs=$( (cat "$deps/aar-packages.txt"; echo com.welvorio.UI; echo com.welvorio.adstack) | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$t/assets" \
  -I "$fw" --extra-packages "$pkgs" -J "$t/generated-sources/aapt" -F "$t/resources.apk"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=com.welvorio.welvorio
PROPS
for f in "$t"/test-aar-files/*.aar; do
  [ -f "$f" ] && unzip -qo -p "$f" classes.jar > "$t/tmp.jar" && (cd "$t/test-classes" && unzip -qo "$t/tmp.jar" -x 'META-INF/*') && rm "$t/tmp.jar"
done
exit 0
