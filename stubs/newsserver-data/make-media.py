#!/usr/bin/env python3
# News server stand-in: makes its placeholder media here (solid-colour PNGs and a short WAV tone).
import os, struct, zlib, math, wave

HERE = os.path.dirname(os.path.abspath(__file__))

def png(path, w, h, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")
    with open(path, "wb") as f:
        f.write(data)

for name, rgb in {"rojo": (200, 40, 40), "azul": (40, 80, 200), "verde": (40, 160, 80),
                  "gris": (120, 120, 120), "naranja": (230, 140, 30)}.items():
    png(os.path.join(HERE, "img", name + ".png"), 64, 36, rgb)

rate = 8000
with wave.open(os.path.join(HERE, "audio", "nota.wav"), "wb") as w:
    w.setnchannels(1); w.setsampwidth(2); w.setframerate(rate)
    w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / rate)))
                           for i in range(rate)))
