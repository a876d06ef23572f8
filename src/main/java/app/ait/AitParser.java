/*
 * Turns one AIT section into a Metadata holding an AitUrlDescriptor for each application entry
 * that carries both a base and a url string, or null when none do. b rejects a section by its
 * first byte and passes the section bytes to parseAit, which walks the application loop and,
 * inside it, each application's descriptor loop.
 */
package app.ait;

import Z0.c_2;

import androidx.media3.common.Metadata;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import y0.x_2;

/**
 * Parses an application information table (AIT) section.
 */
public final class AitParser extends c_2 {

    @Override
    protected Metadata b(Z0.b_2 inputBuffer, ByteBuffer buffer) {
        // Any other first byte yields null with no further parsing.
        if (buffer.get() != 0x74) { // table_id
            return null;
        }

        x_2 sectionData = new x_2(buffer.array(), buffer.limit());
        return parseAit(sectionData);
    }

    private static Metadata parseAit(x_2 sectionData) {
        sectionData.r(12); // skip table_id, section_syntax_indicator, reserved
        int sectionLength = sectionData.h(12);
        // Stopping at dataEnd keeps the 4 CRC_32 bytes from being read as an application entry.
        int dataEnd = sectionData.d() + sectionLength - 4;  // exclude CRC_32
        sectionData.r(44);  // skip reserved, version_number, current_next_indicator, section_number, last_section_number
        sectionData.s(sectionData.h(12));  // common_descriptors_length
        sectionData.r(16);

        List<AitUrlDescriptor> descriptors = new ArrayList<>();
        while (sectionData.d() < dataEnd) {
            sectionData.r(48);  // skip organization_id, application_id
            int controlCode = sectionData.h(8);
            sectionData.r(4);
            int descriptorsLength = sectionData.h(12);

            // parsing application_descriptors()
            int descriptorsEnd = sectionData.d() + descriptorsLength;
            // Declared per application, so strings never carry over from the previous entry.
            String base = null;
            String url = null;
            while (sectionData.d() < descriptorsEnd) {
                int descriptorTag = sectionData.h(8);
                int descriptorLength = sectionData.h(8);
                int descriptorEnd = sectionData.d() + descriptorLength;

                if (descriptorTag == 0x02) {
                    int applicationProfile = sectionData.h(16);
                    sectionData.r(8); // service_bound_flag, visibility, reserved_future_use
                    if (applicationProfile == 0x0003) {
                        while (sectionData.d() < descriptorEnd) {
                            // When several entries fit before descriptorEnd, only the last base
                            // read is kept.
                            base = sectionData.l(sectionData.h(8), com.google.common.base.c_2.a);
                            int mpUrlLen = sectionData.h(8);
                            for (int i = 0; i < mpUrlLen; i++) {
                                sectionData.s(sectionData.h(8));
                            }
                        }
                    }
                } else if (descriptorTag == 0x15) {
                    url = sectionData.l(descriptorLength, com.google.common.base.c_2.a);
                }

                // Moving to descriptorEnd after each descriptor means unknown tags, and bytes a
                // branch left unread, never shift where the next tag is read.
                sectionData.p(descriptorEnd * 8);
            }

            sectionData.p(descriptorsEnd * 8);
            // Example: base "apps/" and url "main.html" give "apps/main.html"; an application
            // missing either part is dropped.
            if (base != null && url != null) {
                descriptors.add(new AitUrlDescriptor(controlCode, base + url));
            }
        }
        return descriptors.isEmpty() ? null : new Metadata(descriptors);
    }
}
