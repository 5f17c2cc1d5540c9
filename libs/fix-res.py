#!/usr/bin/env python3
"""Rewrites an AAR's res/ folder for Debian's aapt (v1), which lacks some aapt2 syntax:
<id name="x"/> becomes <item type="id" name="x"/>; <macro> values are put in place of each @macro/ reference;
a format on a framework attribute (android:...) in a styleable is dropped;
a dimen given as a fraction is declared with its format; an @id/ that a layout names before it is declared becomes @+id/."""
import os, re, sys

res = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
macros = {}
texts = {}
for p in files:
    with open(p, encoding="utf-8") as f:
        t = f.read()
    for m in macro.finditer(t):
        macros[m.group(1)] = m.group(2).strip()
    texts[p] = t
for p, t in texts.items():
    n = macro.sub("", t)
    n = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], n)
    n = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', n)
    n = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', n)
    n = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', n)
    if "/values" not in p:
        n = re.sub(r'="@id/', '="@+id/', n)
    if n != t:
        with open(p, "w", encoding="utf-8") as f:
            f.write(n)
