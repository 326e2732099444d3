#!/usr/bin/env bash
# Runs in generate-sources: unpacks the AARs that Maven copied to target/aars, and makes the R
# classes and the resources file with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/aapt

res_args=(); pkgs=()
for dir in $T/aars/*/; do
  aar=$(ls "$dir"*.aar 2>/dev/null | head -n 1) || true
  [ -n "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out=$T/aar/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
    # aapt v1 rejects two aapt2-era forms: rewrite them, meaning unchanged.
    find "$out/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} + 2>/dev/null || true
  fi
  case "$name" in monitor-*|espresso-idling-resource-*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dest"
  for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && [ -d "$out/res" ] && pkgs+=("$p")
done
pkgs+=(com.elvafen.weileiottplayer org.velmero.videoview)
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p $T/generated-sources/aapt src/main/assets
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
  -J $T/generated-sources/aapt -F $T/aapt/resources.ap_
