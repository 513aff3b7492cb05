/*
 * Unpacks an archive as its bytes are written to this OutputStream in chunks of any size. Each
 * write loops over the chunk: when no entry data is pending, ArchiveReader consumes header bytes
 * and yields an ArchiveEntry. That entry is then either extracted to a file under outputDir, or
 * handed to the EntrySink as a header plus its data at computed offsets. After the trailer entry,
 * every later byte goes to the sink. fileRemaining and dataOffset keep the position across write
 * calls, so chunks must arrive in stream order.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ArchiveExtractor extends OutputStream {
    public final ArchiveReader reader = new ArchiveReader();       // Парсер архива
    public final File outputDir;                                   // Папка для записи файлов
    public final EntrySink sink;                                   // Адаптер записи

    /**
     * Kept across write calls until the next header replaces it.
     */
    public ArchiveEntry currentEntry;   // Обрабатываемый файл
    public long fileRemaining;          // Оставшийся размер файла
    /**
     * Stays zero until the trailer; once it is non-zero, headers are never parsed again.
     */
    public long dataOffset;             // Смещение записи хвоста архива в адаптер

    public FileOutputStream currentStream;

    public ArchiveExtractor(File outputDir, EntrySink sink) {
        this.outputDir = outputDir; this.sink = sink;
    }

    @Override public final void write(int b) throws IOException { write(new byte[]{(byte) b}); }
    @Override public final void write(byte[] b) throws IOException { write(b, 0, b.length); }
    @Override public final void write(byte[] b, int off, int len) throws IOException {
        while(len > 0) {
            // обрабатываем новый заголовок, если старому мы уже посвятили все байты
            if(fileRemaining == 0 && dataOffset == 0) {
                // читаем заголовок; если он еще не полон - возвращаемся
                int readen = reader.readHeader(b, off, len);
                if(readen == -1) return;
                off += readen; len -= readen;

                currentEntry = reader.getEntry();
                if (currentEntry.isTrailer()) { // хвост архива: всё остальное уходит в адаптер
                    fileRemaining = 0;
                    sink.writeHeader(currentEntry.getHeaderBytes(), currentEntry.getHeaderBytes().length);
                    dataOffset = currentEntry.getHeaderBytes().length;
                } else if (currentEntry.shouldExtract() && !currentEntry.isDirectory()) {    // файл извлекается на диск
                    sink.onFileHeader(currentEntry.getHeaderBytes());
                    // resolveEntry throws IOException for a name that leads outside outputDir, so
                    // such an entry stops the whole write before any file is opened.
                    File f = resolveEntry(outputDir, currentEntry.getName());
                    f.getParentFile().mkdirs();
                    fileRemaining = currentEntry.getSize();
                    currentStream = new FileOutputStream(f);
                    // An empty file gets no data bytes, so its stream is closed now and the loop
                    // goes back to reading the next header.
                    if (fileRemaining == 0) { currentStream.close(); continue; }
                } else { // запись передаётся адаптеру
                    byte[] header = currentEntry.getHeaderBytes();
                    sink.writeHeader(header, header.length);
                    fileRemaining = currentEntry.getSize();
                }
            }

            // пропускаем каталог
            if(currentEntry.isDirectory()) continue;

            // то сколько мы пишем итерацию
            int writing;

            // хвост архива пишем целиком
            if (currentEntry.isTrailer()) {
                sink.writeAt(dataOffset, b, off, len);
                writing = len;
                dataOffset += len;
            } else if (currentEntry.shouldExtract()) {
                writing = (int) Math.min(len, fileRemaining);
                currentStream.write(b, off, writing);
                fileRemaining -= writing;
                if(fileRemaining == 0) {
                    currentStream.close();
                }
            } else { // данные записи передаём адаптеру
                writing = (int) Math.min(len, fileRemaining);
                // The offset is measured from the start of the entry's header: with a 110-byte
                // header, a 500-byte entry and 300 bytes left, data goes to 110 + 500 - 300 = 310.
                long offset = currentEntry.getHeaderBytes().length + currentEntry.getSize() - fileRemaining;
                sink.writeAt(offset, b, off, writing);
                fileRemaining -= writing;
            }

            off += writing; len -= writing;
        }
    }

    @Override public void close() throws IOException {
        if (currentStream != null) currentStream.close();
    }

    private static File resolveEntry(File dir, String name) throws IOException {
        File f = new File(dir, name);
        String basePath = new File(dir, "").getCanonicalPath();
        // Appending the separator keeps a sibling such as /out/dir2 from passing the prefix test
        // for /out/dir; canonical paths resolve '..' in entry names before the comparison.
        if (!basePath.endsWith(File.separator)) basePath += File.separator;
        if (!f.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return f;
    }
}
