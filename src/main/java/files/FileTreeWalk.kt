/*
 * Lazily walks a file tree as a Sequence, yielding every file and directory under root. The
 * direction is fixed to bottom-up, so a directory's children come before the directory itself and
 * root comes last. Each iterator keeps a stack with one node per directory open on the current
 * path. computeNext asks the top node for its next entry, pops nodes that are exhausted, and
 * pushes a new node for each subdirectory it meets. A directory is reported only when its own node
 * returns it. Each iterator() call starts a fresh walk.
 */
package files

import kotlin.collections.AbstractIterator
import kotlin.io.FileWalkDirection
import kotlin.sequences.Sequence
import java.io.File
import java.util.ArrayDeque

class FileTreeWalk(
    private val root: File
) : Sequence<File> {
    private val direction: FileWalkDirection = FileWalkDirection.BOTTOM_UP
    /**
     * With Integer.MAX_VALUE, the stack-size check in computeNext does not limit descent in
     * practice.
     */
    private val maxDepth: Int = Integer.MAX_VALUE

    private abstract class WalkNode(val root: File) {
        abstract fun next(): File?
    }

    override fun iterator(): Iterator<File> = WalkIterator()

    private inner class WalkIterator : AbstractIterator<File>() {
        private val stack = ArrayDeque<WalkNode>()

        // A root that is neither a directory nor a file ends the iterator at once, giving an empty
        // sequence.
        init {
            if (root.isDirectory) {
                stack.push(createNode(root))
            } else if (root.isFile) {
                stack.push(SingleFileNode(root))
            } else {
                done()
            }
        }

        override fun computeNext() {
            var file: File? = null
            // Descend into directories until a file to report is found
            while (true) {
                val topNode = stack.peek()
                if (topNode == null) break

                val nextFile = topNode.next()
                if (nextFile == null) {
                    stack.pop()
                } else {
                    file = nextFile
                    // A node returning its own root is reported rather than pushed again, which
                    // avoids an endless loop; plain files are reported as they come, while other
                    // directories are pushed and the loop continues into them.
                    if (file == topNode.root || !file.isDirectory || stack.size >= maxDepth) {
                        break
                    } else {
                        stack.push(createNode(file))
                    }
                }
            }
            // file stays null only once the stack has emptied, which ends the sequence.
            if (file != null) {
                setNext(file)
                return
            }
            done()
        }

        private fun createNode(file: File): DirectoryNode =
            when (direction) {
                FileWalkDirection.TOP_DOWN -> TopDownDirectoryNode(file)
                FileWalkDirection.BOTTOM_UP -> BottomUpDirectoryNode(file)
            }
            
        private abstract inner class DirectoryNode(rootDir: File) : WalkNode(rootDir)

        // Reports the directory itself before its children
        private inner class TopDownDirectoryNode(rootDir: File) : DirectoryNode(rootDir) {
            private var visited = false
            private var files: Array<File>? = null
            private var index = 0

            override fun next(): File? {
                if (!visited) {
                    visited = true
                    return root
                }
                // A null or empty listing ends this node; index makes each child come out once.
                if (files == null || index < files!!.size) {
                    if (files == null) {
                        files = root.listFiles()
                        if (files.isNullOrEmpty()) return null
                    }
                    return files!![index++]
                }
                return null
            }
        }

        // Reports the children before the directory itself
        private inner class BottomUpDirectoryNode(rootDir: File) : DirectoryNode(rootDir) {
            private var visited = false
            private var files: Array<File>? = null
            private var index = 0
            private var done = false

            /**
             * For directory a holding file f, successive calls return f, then a, then null. A null
             * listFiles result, from an I/O error or a non-directory, sets done so the directory
             * itself is still reported.
             */
            override fun next(): File? {
                if (!done) {
                    if (files == null) {
                        files = root.listFiles()
                        if (files == null) done = true
                    }
                    files?.let {
                        if (index < it.size) {
                            return it[index++]
                        }
                    }
                }
                if (!visited) {
                    visited = true
                    return root
                } else {
                    return null
                }
            }
        }

        private inner class SingleFileNode(rootFile: File) : WalkNode(rootFile) {
            private var visited = false

            override fun next(): File? {
                if (!visited) {
                    visited = true
                    return root
                } else {
                    return null
                }
            }
        }
    }
}
