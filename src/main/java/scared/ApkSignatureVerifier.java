/*
 * Checks that an APK file carries exactly one signer in its v2 signing block, and that this
 * signer's certificate matches a digest built into the code. verifyApk does the work in order: it
 * finds the end-of-central-directory record, locates the signing block just before the central
 * directory, and parses the nested length-prefixed structures. It then checks the certificate,
 * public key and signature, and recomputes the chunked content digest over the file. Every failed
 * check goes through check, which throws a SecurityException. The other static methods are small
 * byte helpers that verifyApk calls.
 */
package scared;

import app.purchase.AesStringDecryptor;

import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public final class ApkSignatureVerifier {
    /**
     * Returns true or throws, never false, so callers must treat any exception as a failed
     * verification. The file stays open for the whole call, and the final length comparison
     * detects a file that changed size while it was being read.
     */
    public static boolean verifyApk(String apkPath) throws Exception {
        try (RandomAccessFile apkFile = new RandomAccessFile(apkPath, AesStringDecryptor.decrypt(11))) {
            long apkFileLength = apkFile.length();
            // 22 is the smallest possible end record. The upper bound keeps every offset inside
            // the unsigned 32-bit fields read below.
            check(apkFileLength >= 22L && apkFileLength < 4294967295L);

            // 65557 is 22 plus the largest 16-bit comment length (65535), so the tail always
            // covers the end record if one exists.
            int archiveTailLength = (int) Math.min(apkFileLength, 65557L);
            byte[] archiveTail = new byte[archiveTailLength];
            apkFile.seek(apkFileLength - (long) archiveTail.length);
            apkFile.readFully(archiveTail);

            // Search backwards for the end of central directory record
            int eocdOffsetInTail = -1;
            // Scans from the last possible start toward the front and accepts a match only when
            // its comment length reaches exactly to the end of the file. For example, a match at
            // i=100 with comment length 5 needs a tail of 127 bytes.
            for (int i = archiveTail.length - 22; i >= 0; --i) {
                if (littleEndianBuffer(archiveTail).getInt(i) == 101010256) {
                    int commentLength = (archiveTail[i + 20] & 255) | ((archiveTail[i + 21] & 255) << 8);
                    if (i + 22 + commentLength == archiveTail.length) {
                        eocdOffsetInTail = i;
                        break;
                    }
                }
            }
            check(eocdOffsetInTail >= 0);

            byte[] eocdCopy = Arrays.copyOfRange(archiveTail, eocdOffsetInTail, archiveTail.length);
            ByteBuffer eocdBuffer = littleEndianBuffer(eocdCopy);
            // Disk numbers must both be zero and both record counts must be equal, so multi-part
            // archives are rejected.
            boolean singleSplit = eocdBuffer.getShort(4) == 0
                    && eocdBuffer.getShort(6) == 0
                    && eocdBuffer.getShort(8) == eocdBuffer.getShort(10);
            check(singleSplit);
            // Rejects a record count of 65535.
            check((eocdBuffer.getShort(8) & 0xFFFF) != 0xFFFF);

            long eocdOffsetInFile = apkFileLength - (long) eocdCopy.length;
            long centralDirectoryOffset = (long) eocdBuffer.getInt(16) & 0xFFFFFFFFL;
            long centralDirectorySize = (long) eocdBuffer.getInt(12) & 0xFFFFFFFFL;
            check(centralDirectoryOffset >= 32L);
            // The central directory must end exactly where the end record begins, with no gap
            // between them.
            check(centralDirectoryOffset + centralDirectorySize == eocdOffsetInFile);

            byte[] signingBlockTrailer = new byte[24];
            apkFile.seek(centralDirectoryOffset - (long) signingBlockTrailer.length);
            apkFile.readFully(signingBlockTrailer);
            byte[] signingBlockMagic = Arrays.copyOfRange(signingBlockTrailer, 8, 24);
            // The last 16 of the 24 bytes before the central directory must equal the decrypted
            // constant. The first 8 bytes hold the block size.
            check(Arrays.equals(signingBlockMagic, AesStringDecryptor.decrypt(12).getBytes(AesStringDecryptor.decrypt(13))));

            long sizeWithoutSizeField = littleEndianBuffer(signingBlockTrailer).getLong();
            check(sizeWithoutSizeField >= 24L);
            // The 16 MiB cap bounds the allocation below and keeps the int cast on the next lines
            // exact.
            check(sizeWithoutSizeField <= 16777216L);
            // Guarantees that signingBlockOffset is not negative.
            check(sizeWithoutSizeField + 8L <= centralDirectoryOffset);

            long signingBlockOffset = centralDirectoryOffset - sizeWithoutSizeField - 8L;
            int signingBlockLength = (int) sizeWithoutSizeField;
            byte[] signingBlock = new byte[signingBlockLength + 8];
            apkFile.seek(signingBlockOffset);
            apkFile.readFully(signingBlock);
            // The size is stored at both ends of the block, and the two copies must agree.
            check(littleEndianBuffer(signingBlock).getLong() == sizeWithoutSizeField);

            // Walk the ID-value pairs between the leading size field and the trailer
            ByteBuffer signingBlockBuffer = littleEndianBuffer(signingBlock);
            ((Buffer) signingBlockBuffer).position(8);
            // The array is signingBlockLength+8 bytes long and ends with a 24-byte trailer, so the
            // pairs end at signingBlockLength-16.
            int signingBlockPairsLimit = signingBlockLength - 16;
            ((Buffer) signingBlockBuffer).limit(signingBlockPairsLimit);
            byte[] v2Block = null;

            while (signingBlockBuffer.hasRemaining()) {
                check(signingBlockBuffer.remaining() >= 8);
                long pairLength = signingBlockBuffer.getLong();
                // A pair must at least hold its 4-byte ID and must fit in what is left. This also
                // makes the int cast on the value length exact.
                check(pairLength >= 4L && pairLength <= signingBlockBuffer.remaining());

                int id = signingBlockBuffer.getInt();
                byte[] value = new byte[(int) pairLength - 4];
                signingBlockBuffer.get(value);

                // APK Signature Scheme v2 block ID
                if (id == 1896449818) {
                    // A second block with the same ID is rejected. Pairs with other IDs are read
                    // and skipped.
                    check(v2Block == null);
                    v2Block = value;
                }
            }
            check(v2Block != null);

            ByteBuffer v2BlockBuffer = littleEndianBuffer(v2Block);
            ByteBuffer signersBuffer = littleEndianBuffer(readLengthPrefixedBytes(v2BlockBuffer));
            // Each level must be consumed exactly. For example, a second signer or a second
            // signature fails the hasRemaining checks that follow.
            check(!v2BlockBuffer.hasRemaining());

            ByteBuffer signerBuffer = littleEndianBuffer(readLengthPrefixedBytes(signersBuffer));
            check(!signersBuffer.hasRemaining());

            byte[] signedData = readLengthPrefixedBytes(signerBuffer);
            ByteBuffer signaturesBuffer = littleEndianBuffer(readLengthPrefixedBytes(signerBuffer));
            byte[] pubKeyBytes = readLengthPrefixedBytes(signerBuffer);
            check(!signerBuffer.hasRemaining());

            ByteBuffer signatures = littleEndianBuffer(readLengthPrefixedBytes(signaturesBuffer));
            check(!signaturesBuffer.hasRemaining());
            check(signatures.getInt() == 259);
            byte[] signature = readLengthPrefixedBytes(signatures);
            check(!signatures.hasRemaining());

            ByteBuffer signatureInputBuffer = littleEndianBuffer(signedData);
            ByteBuffer digests = littleEndianBuffer(readLengthPrefixedBytes(signatureInputBuffer));
            ByteBuffer certificates2 = littleEndianBuffer(readLengthPrefixedBytes(signatureInputBuffer));
            ByteBuffer attributes = littleEndianBuffer(readLengthPrefixedBytes(signatureInputBuffer));
            // signedData may carry at most 4096 trailing bytes after its three sections, and all
            // of them must be zero.
            check(signatureInputBuffer.remaining() <= 4096);
            while (signatureInputBuffer.hasRemaining()) {
                check(signatureInputBuffer.get() == 0);
            }

            // Each attribute only needs a length prefix and a 4-byte ID. Its contents are not
            // inspected.
            while (attributes.hasRemaining()) {
                ByteBuffer pair = littleEndianBuffer(readLengthPrefixedBytes(attributes));
                check(pair.remaining() >= 4);
                pair.getInt();
            }

            ByteBuffer signedAttributes = littleEndianBuffer(readLengthPrefixedBytes(digests));
            check(!digests.hasRemaining());
            check(signedAttributes.getInt() == 259);
            byte[] contentDigest = readLengthPrefixedBytes(signedAttributes);
            check(!signedAttributes.hasRemaining() && contentDigest.length == 32);

            byte[] certBytes = readLengthPrefixedBytes(certificates2);
            check(!certificates2.hasRemaining());
            // The pinned digest is checked before the certificate is parsed.
            check(matchesPinnedDigest(certBytes));

            Certificate certificate =
                    (X509Certificate) CertificateFactory.getInstance(AesStringDecryptor.decrypt(14))
                            .generateCertificate(new ByteArrayInputStream(certBytes));
            // The public key listed for the signer must match the certificate's key byte for byte.
            check(Arrays.equals(certificate.getPublicKey().getEncoded(), pubKeyBytes));

            Signature rsaSignature = Signature.getInstance(AesStringDecryptor.decrypt(15));
            rsaSignature.initVerify(certificate.getPublicKey());
            rsaSignature.update(signedData);
            check(rsaSignature.verify(signature));

            // Recompute the chunked content digest over entries, central directory and EOCD
            int chunkSize = 1048576;
            long zipEntriesSize = centralDirectorySize;
            // Rounds each region up to whole chunks and adds one chunk for the end record. For
            // example, a 2.5 MiB prefix and a 10 KB central directory give 3+1+1=5. An empty
            // region adds 0.
            int chunkCount = (int) ((signingBlockOffset + chunkSize - 1L) / chunkSize
                    + (zipEntriesSize + chunkSize - 1L) / chunkSize + 1L);
            byte[] chunkCountAndMagic = new byte[5];
            // The top-level input starts with byte 90 followed by the chunk count. Each chunk
            // digest instead uses -91 followed by the chunk's own length.
            chunkCountAndMagic[0] = 90;
            writeUint32LE(chunkCountAndMagic, 1, chunkCount);

            MessageDigest topLevelDigest = MessageDigest.getInstance(AesStringDecryptor.decrypt(9));
            MessageDigest contentChunkDigest = MessageDigest.getInstance(AesStringDecryptor.decrypt(9));
            topLevelDigest.update(chunkCountAndMagic);
            byte[] chunkBuffer = new byte[chunkSize];
            int actualChunkCount = 0;
            long[] contentOffsets = new long[]{0L, centralDirectoryOffset};
            long[] contentSizes = new long[]{signingBlockOffset, zipEntriesSize};

            for (int i = 0; i < contentOffsets.length; ++i) {
                apkFile.seek(contentOffsets[i]);
                long remaining = contentSizes[i];
                while (remaining > 0L) {
                    int readSize = (int) Math.min(remaining, chunkSize);
                    apkFile.readFully(chunkBuffer, 0, readSize);
                    chunkCountAndMagic[0] = -91;
                    long sizeCopy = (long) readSize;
                    writeUint32LE(chunkCountAndMagic, 1, sizeCopy);
                    contentChunkDigest.update(chunkCountAndMagic);
                    contentChunkDigest.update(chunkBuffer, 0, readSize);
                    // digest() also resets contentChunkDigest, so each chunk is hashed
                    // independently.
                    topLevelDigest.update(contentChunkDigest.digest());
                    ++actualChunkCount;
                    remaining -= sizeCopy;
                }
            }

            // The EOCD is digested with its central directory offset pointing at the signing block
            writeUint32LE(eocdCopy, 16, signingBlockOffset);
            chunkCountAndMagic[0] = -91;
            writeUint32LE(chunkCountAndMagic, 1, eocdCopy.length);
            contentChunkDigest.update(chunkCountAndMagic);
            // digest(eocdCopy) adds the patched record and finalizes the digest in one call.
            topLevelDigest.update(contentChunkDigest.digest(eocdCopy));
            actualChunkCount += 1;

            // Cross-checks that the loops produced the number of chunks used in the prefix.
            check(actualChunkCount == chunkCount);
            check(MessageDigest.isEqual(contentDigest, topLevelDigest.digest()));
            check(apkFile.length() == apkFileLength);

            return true;
        }
    }

    /**
     * Writes the low 32 bits of value in little-endian order, dropping any higher bits. For
     * example, 0x01020304 becomes 04 03 02 01.
     */
    public static void writeUint32LE(byte[] bytes, int offset, long value) {
        for (int i = 0; i < 4; ++i) {
            bytes[offset + i] = (byte) (int) (value >> i * 8);
        }
    }

    /**
     * Reads a 4-byte little-endian length followed by that many bytes and advances the buffer past
     * both. A length of zero yields an empty array, and a negative length or one that runs past
     * the end fails the check.
     */
    public static byte[] readLengthPrefixedBytes(ByteBuffer buffer) {
        check(buffer.remaining() >= 4);
        int length = buffer.getInt();
        check(length >= 0 && length <= buffer.remaining());
        byte[] result = new byte[length];
        buffer.get(result);
        return result;
    }

    public static void check(boolean condition) {
        if (!condition) {
            throw new SecurityException(AesStringDecryptor.decrypt(3));
        }
    }

    public static ByteBuffer littleEndianBuffer(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Parses the 64-character hex string into 32 bytes and compares them with the digest of the
     * certificate bytes.
     */
    public static boolean matchesPinnedDigest(byte[] certBytes) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance(AesStringDecryptor.decrypt(9));
            byte[] certDigest = sha256.digest(certBytes);
            String hex = "86552716cda58181838704908bbb95875e0ff4d8dc6932dde3fa98330e0b8721";

            byte[] expected = new byte[32];
            for (int i = 0; i < 32; ++i) {
                int hex_pos = i * 2;
                expected[i] = (byte) Integer.parseInt(hex.substring(hex_pos, hex_pos + 2), 16);
            }

            if (MessageDigest.isEqual(certDigest, expected)) {
                return true;
            }
            return false;
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged, including checked exceptions from getInstance.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the compiler does not require a throws clause. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), although the
        // method itself never returns.
        throw (T) thrown;
    }
}
