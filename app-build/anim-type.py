#!/usr/bin/env python3
# The code names its animations with type byte 0x01, which aapt (v1) keeps for attr: public.xml pins anim at
# FROM, and this step moves that type to TO after aapt: the type chunks' id, the type name at TO in the package's
# type strings, every reference to an anim in resources.arsc and in the compiled XML files, and the R.java files.
#   anim-type.py RESOURCES_AP_ R_SOURCES_DIR
import os, re, struct, sys, zipfile

FROM, TO = 0x15, 0x01


def move(data, off):
    # A Res_value at off: a reference (1) or a dynamic reference (7) to 0x7fFROMxxxx points at 0x7fTOxxxx.
    kind, ref = data[off + 3], struct.unpack_from('<I', data, off + 4)[0]
    if kind in (1, 7) and ref >> 16 == 0x7f00 | FROM:
        struct.pack_into('<I', data, off + 4, (0x7f00 | TO) << 16 | ref & 0xffff)


def table(data):
    off = struct.unpack_from('<H', data, 2)[0]
    while off < len(data):
        kind, head, size = struct.unpack_from('<HHI', data, off)
        if kind == 0x200:
            pool = off + struct.unpack_from('<I', data, off + 268)[0]
            pool_head, count, flags, start = struct.unpack_from('<H4xI4xII', data, pool + 2)
            assert flags & 0x100 and count >= FROM
            name = pool + start + struct.unpack_from('<I', data, pool + pool_head + 4 * (TO - 1))[0]
            assert data[name:name + 10] == b'\x07\x07<empty>\x00'
            data[name:name + 7] = b'\x04\x04anim\x00'
            chunk = off + head
            while chunk < off + size:
                kind, head2, size2 = struct.unpack_from('<HHI', data, chunk)
                if kind in (0x201, 0x202) and data[chunk + 8] == FROM:
                    data[chunk + 8] = TO
                if kind == 0x201:
                    entries, start2 = struct.unpack_from('<II', data, chunk + 12)
                    for i in range(entries):
                        entry = struct.unpack_from('<I', data, chunk + head2 + 4 * i)[0]
                        if entry == 0xffffffff:
                            continue
                        entry += chunk + start2
                        entry_size, entry_flags = struct.unpack_from('<HH', data, entry)
                        if entry_flags & 1:
                            for j in range(struct.unpack_from('<I', data, entry + 12)[0]):
                                move(data, entry + entry_size + 12 * j + 4)
                        else:
                            move(data, entry + entry_size)
                chunk += size2
        off += size


def xml(data):
    off = struct.unpack_from('<H', data, 2)[0]
    while off < len(data):
        kind, head, size = struct.unpack_from('<HHI', data, off)
        if kind == 0x102:
            start, attr_size, count = struct.unpack_from('<HHH', data, off + head + 8)
            for i in range(count):
                move(data, off + head + start + attr_size * i + 12)
        off += size


ap, r_dir = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(ap) as zin:
    items = [(info, bytearray(zin.read(info))) for info in zin.infolist()]
for info, data in items:
    if info.filename == 'resources.arsc':
        table(data)
    elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
        xml(data)
with zipfile.ZipFile(ap, 'w') as zout:
    for info, data in items:
        zout.writestr(info, bytes(data))
for folder, _, files in os.walk(r_dir):
    for name in files:
        if name == 'R.java':
            path = os.path.join(folder, name)
            with open(path) as f:
                text = f.read()
            with open(path, 'w') as f:
                f.write(re.sub(r'0x7f%02x([0-9a-f]{4})' % FROM, r'0x7f%02x\1' % TO, text))
