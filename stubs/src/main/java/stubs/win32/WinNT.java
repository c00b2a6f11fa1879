// Stand-in for JNA's com.sun.jna.platform.win32.WinNT (the Windows security structures), for hosts that are not
// Windows. The structures are plain Java objects; Advapi32Util fills them from this machine's real files
// (owner, group and mode bits as access entries). Only the members the program uses.
package stubs.win32;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Models Windows security descriptors as plain Java objects filled in through constructors, where
 * a descriptor holds an owner SID, a group SID and an ACL, and each ACL entry carries a type,
 * inheritance flags, an access mask and a SID.
 */
public interface WinNT {

    short SE_OWNER_DEFAULTED = 0x0001;
    short SE_DACL_PRESENT = 0x0004;
    short SE_DACL_PROTECTED = 0x1000;
    short SE_SELF_RELATIVE = (short) 0x8000;

    byte ACCESS_ALLOWED_ACE_TYPE = 0x00;
    byte ACCESS_DENIED_ACE_TYPE = 0x01;

    byte OBJECT_INHERIT_ACE = 0x01;
    byte CONTAINER_INHERIT_ACE = 0x02;
    byte NO_PROPAGATE_INHERIT_ACE = 0x04;
    byte INHERIT_ONLY_ACE = 0x08;
    byte INHERITED_ACE = 0x10;

    int FILE_READ_DATA = 0x0001;
    int FILE_LIST_DIRECTORY = 0x0001;
    int FILE_WRITE_DATA = 0x0002;
    int FILE_ADD_FILE = 0x0002;
    int FILE_APPEND_DATA = 0x0004;
    int FILE_ADD_SUBDIRECTORY = 0x0004;
    int FILE_READ_EA = 0x0008;
    int FILE_WRITE_EA = 0x0010;
    int FILE_EXECUTE = 0x0020;
    int FILE_TRAVERSE = 0x0020;
    int FILE_DELETE_CHILD = 0x0040;
    int FILE_READ_ATTRIBUTES = 0x0080;
    int FILE_WRITE_ATTRIBUTES = 0x0100;
    int DELETE = 0x00010000;
    int READ_CONTROL = 0x00020000;
    int WRITE_DAC = 0x00040000;
    int WRITE_OWNER = 0x00080000;
    int SYNCHRONIZE = 0x00100000;
    int GENERIC_ALL = 0x10000000;
    int GENERIC_EXECUTE = 0x20000000;
    int GENERIC_WRITE = 0x40000000;
    int GENERIC_READ = 0x80000000;

    /** Account types of a SID, as JNA's WinNT.SID_NAME_USE constants. */
    interface SID_NAME_USE {
        int SidTypeUser = 1;
        int SidTypeGroup = 2;
        int SidTypeDomain = 3;
        int SidTypeAlias = 4;
        int SidTypeWellKnownGroup = 5;
        int SidTypeDeletedAccount = 6;
        int SidTypeInvalid = 7;
        int SidTypeUnknown = 8;
        int SidTypeComputer = 9;
        int SidTypeLabel = 10;
    }

    /** A security identifier, held in its string form (S-1-...). */
    class PSID {
        private final String sidString;

        /**
         * This PSID only keeps the string form it is given, whereas JNA's PSID wraps native memory
         * holding the binary SID.
         */
        public PSID(String sidString) {
            this.sidString = sidString;
        }

        public String getSidString() {
            return sidString;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PSID && ((PSID) o).sidString.equals(sidString);
        }

        @Override
        public int hashCode() {
            return sidString.hashCode();
        }

        @Override
        public String toString() {
            return sidString;
        }
    }

    class ACE_HEADER {
        public byte AceType;
        public byte AceFlags;
        public short AceSize;
    }

    abstract class ACCESS_ACEStructure extends ACE_HEADER {
        public int Mask;
        private final PSID sid;

        protected ACCESS_ACEStructure(byte type, byte flags, int mask, PSID sid) {
            this.AceType = type;
            this.AceFlags = flags;
            this.Mask = mask;
            this.sid = sid;
            // Every entry reports AceSize 16 whatever its SID, whereas a real Windows ACE grows
            // with the length of its SID.
            this.AceSize = 16;
        }

        public PSID getSID() {
            return sid;
        }

        public String getSidString() {
            return sid.getSidString();
        }
    }

    class ACCESS_ALLOWED_ACE extends ACCESS_ACEStructure {
        public ACCESS_ALLOWED_ACE(byte flags, int mask, PSID sid) {
            super(ACCESS_ALLOWED_ACE_TYPE, flags, mask, sid);
        }
    }

    class ACCESS_DENIED_ACE extends ACCESS_ACEStructure {
        public ACCESS_DENIED_ACE(byte flags, int mask, PSID sid) {
            super(ACCESS_DENIED_ACE_TYPE, flags, mask, sid);
        }
    }

    class ACL {
        public byte AclRevision = 2;
        public short AceCount;
        private final List<ACCESS_ACEStructure> aces;

        public ACL(List<ACCESS_ACEStructure> aces) {
            this.aces = new ArrayList<>(aces);
            this.AceCount = (short) aces.size();
        }

        public ACE_HEADER[] getACEs() {
            return aces.toArray(new ACE_HEADER[0]);
        }

        public ACCESS_ACEStructure[] getACEStructures() {
            return aces.toArray(new ACCESS_ACEStructure[0]);
        }

        List<ACCESS_ACEStructure> entries() {
            return Collections.unmodifiableList(aces);
        }
    }

    class SECURITY_DESCRIPTOR_RELATIVE {
        public byte Revision = 1;
        public short Control;
        private final PSID owner;
        private final PSID group;
        private final ACL dacl;

        public SECURITY_DESCRIPTOR_RELATIVE(short control, PSID owner, PSID group, ACL dacl) {
            this.Control = control;
            this.owner = owner;
            this.group = group;
            this.dacl = dacl;
        }

        public PSID getOwner() {
            return owner;
        }

        public PSID getGroup() {
            return group;
        }

        public ACL getDiscretionaryACL() {
            return dacl;
        }
    }

    /** An HRESULT as carried by Win32Exception. */
    class HRESULT extends Number {
        private static final long serialVersionUID = 1L;
        private final int value;

        public HRESULT(int value) {
            this.value = value;
        }

        @Override
        public int intValue() {
            return value;
        }

        @Override
        public long longValue() {
            return value;
        }

        @Override
        public float floatValue() {
            return value;
        }

        @Override
        public double doubleValue() {
            return value;
        }
    }
}
