#!/usr/bin/env bash
# Android resources for the Maven build, with aapt v1 (Debian: aapt android-framework-res).
# 1. unpack target/aar-files/{main,test}/*.aar (copied there by maven-dependency-plugin) into target/aar{,-test}/<g.a>/
#    and rewrite the aapt2-only constructs aapt v1 rejects (skipped while the AARs are unchanged);
# 2. aapt: src/main/res + every AAR's res/ -> target/resources.ap_ (for Robolectric), R.java for the app package and,
#    from each AAR's R.txt, for each library package -> target/r-classes (skipped while inputs are unchanged);
# 3. target/test-classes/com/android/tools/test_config.properties.
# usage: android-res.sh <basedir> <app R package> [<other packages that get the app's R, colon-separated>]
set -euo pipefail
SELF=$(cd "$(dirname "$0")" && pwd)/$(basename "$0")
BASE=$(cd "$1" && pwd); APP_PKG=$2; EXTRA_PKGS=${3:-}; T=$BASE/target
MANIFEST=$BASE/src/main/AndroidManifest.xml RES=$BASE/src/main/res ASSETS=$BASE/src/main/assets
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JBIN=${JAVA_HOME:+$JAVA_HOME/bin/}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "apt-get install aapt android-framework-res" >&2; exit 1; }

aar_key=$({ cd "$T/aar-files" && find . -type f -printf '%p %s\n' | sort; md5sum "$SELF"; } | md5sum | cut -c1-32)
if [ "$(cat "$T/aar.key" 2>/dev/null)" != "$aar_key" ]; then
  for scope in main test; do
    dest=$T/aar; [ $scope = test ] && dest=$T/aar-test
    rm -rf "$dest"; mkdir -p "$dest"
    for f in "$T/aar-files/$scope"/*.aar; do
      [ -e "$f" ] || continue
      d=$dest/$(basename "$f" .aar); mkdir -p "$d" && (cd "$d" && "${JBIN}jar" xf "$f")
      [ -d "$d/res" ] || continue
      # framework-res.apk is API 29: drop folders qualified -v30 and up
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      # <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs inside declare-styleable
      find "$d/res" -path '*/values*/*.xml' -exec sed -E -i \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    done
  done
  echo "$aar_key" > "$T/aar.key"
fi

inputs=("$RES" "$MANIFEST"); [ -d "$ASSETS" ] && inputs+=("$ASSETS")
res_key=$({ echo "$aar_key"; find "${inputs[@]}" -type f -printf '%p %s %T@\n' | sort; } | md5sum | cut -c1-32)
if [ "$(cat "$T/res.key" 2>/dev/null)" != "$res_key" ] || [ ! -d "$T/r-classes" ]; then
  res_args=(-S "$RES"); pkgs=()
  for d in "$T"/aar/*/; do
    d=${d%/}
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
    [ -n "$pkg" ] && [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg=$d/R.txt")
  done
  # aapt v1 resolves @id/x only after the layout that declares @+id/x: declare every layout id up front
  rm -rf "$T/generated-res"; mkdir -p "$T/generated-res/values"
  { echo '<resources>'
    for s in "${res_args[@]}"; do [ "$s" = -S ] || find "$s" -path '*/layout*/*.xml' -print0; done \
      | xargs -0 -r grep -ohE '@\+?id/[A-Za-z0-9_.]+' | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'; } > "$T/generated-res/values/ids.xml"
  res_args+=(-S "$T/generated-res")
  asset_args=(); [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
  extra_args=(); [ -n "$EXTRA_PKGS" ] && extra_args=(--extra-packages "$EXTRA_PKGS")
  GEN=$T/generated-sources/r SYM=$T/r-symbols
  rm -rf "$GEN" "$SYM" "$T/r-classes"; mkdir -p "$GEN" "$SYM" "$T/r-classes"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" \
    "${asset_args[@]}" "${extra_args[@]}" -J "$GEN" --custom-package "$APP_PKG" --output-text-symbols "$SYM" -F "$T/resources.ap_"
  # library R = the symbols in its R.txt with the app's final ids (aapt's --extra-packages copies the whole table)
  printf '%s\n' "${pkgs[@]}" | sort -u -t= -k1,1 | while IFS== read -r pkg txt; do
    out=$GEN/$(echo "$pkg" | tr . /)/R.java; mkdir -p "$(dirname "$out")"
    awk -v pkg="$pkg" '
      FNR == NR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
      ($2 " " $3) in val { if (!($2 in body)) order[++n] = $2
                           body[$2] = body[$2] "    public static " $1 " " $3 " = " val[$2 " " $3] ";\n" }
      END { print "package " pkg ";\npublic final class R {"
            for (i = 1; i <= n; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
            print "}" }' "$SYM/R.txt" "$txt" > "$out"
  done
  find "$GEN" -name R.java > "$T/r-sources.txt"
  "${JBIN}javac" -nowarn --release 11 -d "$T/r-classes" @"$T/r-sources.txt"
  echo "$res_key" > "$T/res.key"
fi

mkdir -p "$T/test-classes/com/android/tools"
printf '%s\n' "android_resource_apk=$T/resources.ap_" "android_merged_manifest=$MANIFEST" \
  "android_merged_assets=$ASSETS" "android_custom_package=$APP_PKG" > "$T/test-classes/com/android/tools/test_config.properties"
