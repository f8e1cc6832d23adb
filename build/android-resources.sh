#!/usr/bin/env bash
# Run by Maven at generate-sources, with the build folder as $1. Maven puts no AAR on a class
# path: this unpacks the support library's AARs (copied there by maven-dependency-plugin), puts
# their classes on the main or test class path, and makes R and the resource apk with aapt from
# src/main/res and the AARs' res.
set -euo pipefail
target=$1
aars=$target/aar
res_args=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    [ -d "$aars/$scope" ] || continue
    while IFS= read -r aar; do
        rel=${aar#"$aars/$scope/"}
        # The test scope lists the main AARs again: their classes are on both class paths already.
        if [ "$scope" = test ] && [ -f "$aars/main/$rel" ]; then continue; fi
        dir=$aars/unpacked/$scope/$rel
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
        done
        if [ "$scope" = main ] && [ -d "$dir/res/values" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done < <(find "$aars/$scope" -name '*.aar' | sort)
done

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -0 jpg \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/app.ap_"
