/*
 * Builds raw vertex arrays for simple shapes: a cube of 108 position floats, and flat grids in the
 * z = 0 plane with matching uv arrays. All shapes come out as unindexed triangle lists, two
 * triangles per face or cell, using one shared corner pattern. getQuad and getNineSliceQuad only
 * supply boundary coordinates, and getGrid turns them into positions and uvs. The class cannot be
 * instantiated.
 */
package dev.duplicat.lumix.render;

public class Primitives
{
    /**
     * Two triangles covering the unit square, given as (u, v) corners in the order that both
     * getCube and getGrid emit vertices.
     */
    private static final float[][] CORNERS = {{0, 0}, {1, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 1}};

    private Primitives() {}

    // Cube of side 2 around the origin, faces wound to be seen from inside
    public static float[] getCube()
    {
        // Six faces, each with six vertices (two triangles) of three floats: 108 floats in total.
        final float[] positions = new float[6 * 6 * 3];
        int i = 0;
        for (int face = 0; face < 6; face++)
        {
            // Faces come in pairs per axis: faces 0 and 1 sit at x = +1 and -1, faces 2 and 3 on
            // y, faces 4 and 5 on z.
            final int axis = face / 2;
            final float sign = face % 2 == 0 ? 1 : -1;
            for (float[] corner : CORNERS)
            {
                positions[i + axis] = sign;
                positions[i + (axis + 1) % 3] = corner[0] * 2 - 1;
                // Flipping the third coordinate with the sign reverses the winding on the opposite
                // face; e.g. face 1 (x = -1) with corner (1, 0) gives (-1, 1, -1).
                positions[i + (axis + 2) % 3] = (corner[1] * 2 - 1) * -sign;
                i += 3;
            }
        }
        return positions;
    }

    // Unit square 0..1: {positions (xyz), uvs}
    public static float[][] getQuad()
    {
        return getGrid(new float[]{0, 1}, new float[]{0, 1}, new float[]{0, 1}, new float[]{0, 1});
    }

    // Unit square cut in 3x3 cells: the borders keep the texture's size (slice * aspect), the middle stretches
    public static float[][] getNineSliceQuad(float aspectX, float aspectY, float left, float top, float right, float bottom)
    {
        // Borders keep their uv slice but are scaled by the aspect in position; e.g. aspectX 0.5
        // with left 0.2 puts the first column line at x 0.1 while its u stays 0.2.
        return getGrid(new float[]{0, left * aspectX, 1 - right * aspectX, 1}, new float[]{0, top * aspectY, 1 - bottom * aspectY, 1},
                new float[]{0, left, 1 - right, 1}, new float[]{0, top, 1 - bottom, 1});
    }

    private static float[][] getGrid(float[] xs, float[] ys, float[] us, float[] vs)
    {
        // There is one cell per gap between consecutive boundaries, and each cell takes 18
        // position floats and 12 uv floats. The quad's 2-entry arrays give 1 cell; the nine-slice
        // 4-entry arrays give 9.
        final int cells = (xs.length - 1) * (ys.length - 1);
        final float[] positions = new float[cells * 18];
        final float[] uvs = new float[cells * 12];
        int p = 0, t = 0;
        for (int row = 0; row < ys.length - 1; row++)
        {
            for (int column = 0; column < xs.length - 1; column++)
            {
                for (float[] corner : CORNERS)
                {
                    // The corner offsets pick the cell's boundary indices, so each position and
                    // its uv come from the same grid point.
                    final int cx = column + (int) corner[0], cy = row + (int) corner[1];
                    positions[p++] = xs[cx];
                    positions[p++] = ys[cy];
                    positions[p++] = 0;
                    uvs[t++] = us[cx];
                    uvs[t++] = vs[cy];
                }
            }
        }
        return new float[][]{positions, uvs};
    }
}
