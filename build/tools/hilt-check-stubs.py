#!/usr/bin/env python3
"""For the compile check without kapt (mvn -Pcheck): writes a plain Hilt_X base for each explicit-form
@AndroidEntryPoint(Base::class) / @HiltAndroidApp(Base::class) class X : Hilt_X(), so that the check compiles those
classes as the kapt build will; what an earlier kapt run generated (KAPT_DIR) is removed, or its Hilt_X would clash.
Usage: hilt-check-stubs.py SRC_DIR OUT_DIR KAPT_DIR"""
import os, re, shutil, sys

src, out = sys.argv[1], sys.argv[2]
shutil.rmtree(sys.argv[3], ignore_errors=True)
ann = re.compile(r"@(?:AndroidEntryPoint|HiltAndroidApp)\(\s*([\w.]+)::class\s*\)[\s\S]*?class\s+(\w+)")
for d, _, fs in os.walk(src, followlinks=True):
    for f in fs:
        if not f.endswith(".kt"):
            continue
        text = open(os.path.join(d, f), encoding="utf-8").read()
        pkg = re.search(r"^package\s+([\w.]+)", text, re.M)
        for base, name in ann.findall(text):
            imports = "\n".join(re.findall(r"^import\s+[\w.]*\b%s\s*$" % re.escape(base.split(".")[0]), text, re.M))
            p = os.path.join(out, *(pkg.group(1).split(".") if pkg else []), f"Hilt_{name}.kt")
            os.makedirs(os.path.dirname(p), exist_ok=True)
            open(p, "w").write(f"package {pkg.group(1)}\n\n{imports}\n\nabstract class Hilt_{name} : {base}()\n" if pkg
                               else f"{imports}\n\nabstract class Hilt_{name} : {base}()\n")
